/*
 * Callback pair that reports either a shown ad or an error code with its message.
 */
package cn.com.cytatro.interfaces;

//提供给用户的接口，处理广告内容显示成功或者失败
public interface ADInfoInterface {
	public abstract void onSucced();
	public abstract void onError(int num,String error);
}
