/*
 * Checked exception carrying a Status, plus optional ExtraErrorInfo whose message takes
 * precedence.
 */
package com.cm.iot.shareframe.core.restful;

public final class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;
	private Status mStatus;
	private ExtraErrorInfo mExtraErrorInfo;

	
	public ResourceException(Status status) {
		mStatus = status;
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	public ExtraErrorInfo getExtraErrorInfo() {
		return mExtraErrorInfo;
	}
	
	public void setExtraErrorInfo(ExtraErrorInfo info) {
		mExtraErrorInfo = info;
	}
	

	/**
	 * When extra info is set, its message replaces the status description entirely.
	 */
	@Override
	public String getMessage() {
		String message = mStatus.getDescription();
		if (null == message) {
			message = "";
		}
		
		if (mExtraErrorInfo != null) {
			message = mExtraErrorInfo.getMessage();
		}
	
		return message;
	}


	/**
	 * 创建一个Json序列化相关的异常。
	 * @param content json内容
	 * @param t  待传入的异常。
	 * @return 组装后重新抛出的异常。
	 */
	static ResourceException createJsonConvertException(String content, Throwable t) {
		// The code is always 422. The description is set to the 422 description plus the offending
		// content only when content is non-empty; with that constant's default empty description
		// this gives, for example, "  response content: {bad".
		Status status = new Status(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getCode());
		if (content != null && content.length() > 0) {
			status.setDescription(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getDescription() + "  response content: " + content);			
		}
		ResourceException exception = new ResourceException(status);
		if (null != t) {
			exception.initCause(t);
		}

		return exception;
	}
}
