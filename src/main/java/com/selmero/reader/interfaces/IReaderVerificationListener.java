package com.selmero.reader.interfaces;

/**
 * 阅读前的购买/密钥校验结果
 * ok 为 true 时 msgOrInfo 为 BookPurchasedInfo(可为 null)，为 false 时是错误提示文字
 */
public interface IReaderVerificationListener {
    void verification(boolean ok, Object msgOrInfo);
}
