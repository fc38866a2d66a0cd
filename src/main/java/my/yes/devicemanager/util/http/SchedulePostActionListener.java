package my.yes.devicemanager.util.http;

/**
 * Called on the schedule thread before each request, including the first.
 */
public interface SchedulePostActionListener {
	/**
	 * 在每次循环开始尝试去调用此函数，
	 * 返回新的params对象，
	 * 如果此函数返回为null，则尝试使用在schedule函数传进的params对象。
	 * 务必保证schedule函数有默认的初始params。
	 * @return  本次循环使用的params对象，可为null
	 * */
	public Object[] onStartLoop();
}
