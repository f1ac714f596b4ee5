package y2;

/**
 * 一次请求的记录,作为 okhttp Request 的 tag 交给 RetryInterceptor
 */
public class RequestRecord {
    // 请求的主机、路径和协议(RetryInterceptor 填写)
    public String host;
    public String path;
    public String scheme;
    // 最多尝试次数
    public int retryCount = 1;
    // 状态标记,第 4 位表示出过错
    public int flags;
    // 追踪标识,写进追踪日志
    public String trace;
    // 最后一次失败的错误信息与类型
    public String errorDetail;
    public String errorName;
}
