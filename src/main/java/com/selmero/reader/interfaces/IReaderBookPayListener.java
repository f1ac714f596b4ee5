package com.selmero.reader.interfaces;

/**
 * 微信支付结果
 * paid 为 false 时 msg 为未支付的原因
 */
public interface IReaderBookPayListener {
    void payResult(boolean paid, String msg);
}
