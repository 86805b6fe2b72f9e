/*
 * Command that passes a listener, a parameter map and a force flag to the subclass's retrieveData.
 * needTask is false, so CommandHandler calls execute on the calling thread, and results reach
 * callers only through the listener. post stores the three values through the setters and then
 * executes.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

public abstract class RetrieveDataCommand<L> implements Command<Void> {
  protected L mListener;
  protected Map<String, Object> mParam;
  /**
   * Passed to retrieveData as the force argument; it stays false unless setForceRetrieve is
   * called.
   */
  protected boolean mForceRetrieve = false;

  public void setDataRetrieveListener(L listener) {
    mListener = listener;
  }

  public void setForceRetrieve(boolean forceRetrieve) {
    mForceRetrieve = forceRetrieve;
  }

  public void setParam(Map<String, Object> param) {
    mParam = param;
  }

  @Override
  public boolean needTask() {
    return false;
  }

  @Override
  public Executor getExecutor() {
    return null;
  }

  @Override
  public final Void execute() throws Exception {
    // A null listener is logged, but retrieveData is still called with it.
    if (mListener == null) {
      Logger.e(getClass(), "Retrieve listener is null");
    }
    retrieveData(mListener, mParam, mForceRetrieve);
    return null;
  }

  /**
   * retrieve next page data / 加载下一页列表数据
   * @param listener 回调 listener
   */
  public void nextPage(L listener) {
    //由子类去实现具体业务逻辑
    Logger.e(getClass(), "no implement for nextPage, please check!");
  }

  /**
   * 子类实现方法
   * 
   * @param listener 回调 listener
   * @param param 请求参数
   * @param force 是否强制从后台加载
   */
  public abstract void retrieveData(L listener, Map<String, Object> param, boolean force);

  public void post(L listener, Map<String, Object> param, boolean forceRetrieve) {
    CommandHandler.postCommand(this, listener, param, forceRetrieve);
  }

  @Override
  public void cancel() {
    Logger.w("Command", "unsupported operation!!");
  }
}
