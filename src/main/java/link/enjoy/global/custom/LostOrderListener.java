package link.enjoy.global.custom;

/**
 * 丢单检查结果回调的标记接口
 */
public interface LostOrderListener {
}
