/*
 * Implements ITaskService by passing every call to a new TaskDao, with the arguments in the same
 * order, and returning the DAO's result unchanged. No fields are held, so calls share no state
 * here and may come in any order. A DaoException raised by the DAO passes straight through.
 */
package com.welvilin.welvilin.http.impl;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.http.dao.TaskDao;
import com.welvilin.welvilin.http.inter.ITaskService;
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.model.User;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TaskServiceImpl implements ITaskService {
    @Override
    public String uploadFile(File file) throws DaoException {
        return new TaskDao().upLoadFile(file);
    }

    @Override
    public boolean addTask(int dreamId, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat) throws DaoException {
        return new TaskDao().addTask(dreamId, remindTime, loopStartTime, loopEndTime, title, repeat);
    }

    @Override
    public boolean delTask(int dreamId, int id) throws DaoException {
        return new TaskDao().delTask(dreamId, id);
    }

    @Override
    public boolean modifyTask(int dreamId, int id, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat, int status) throws DaoException {
        // There are eight positional arguments, three of them adjacent longs. Keep remindTime,
        // loopStartTime and loopEndTime in this order, because the compiler cannot catch a swap.
        return new TaskDao().modifyTask(dreamId, id, remindTime, loopStartTime, loopEndTime, title, repeat, status);
    }

    @Override
    public boolean addTaskContent(int taskId, String desc, List<String> imageList) throws DaoException {
        // The image list is passed on as the same reference; this layer makes no copy.
        return new TaskDao().addTaskContent(taskId, desc, imageList);
    }

    @Override
    public boolean modifyTaskContent(int taskId, int id, String desc, List<String> imageList) throws DaoException {
        return new TaskDao().modifyTaskContent(taskId, id, desc, imageList);
    }

    @Override
    public boolean delTaskContent(int id) throws DaoException {
        return new TaskDao().delTaskContent(id);
    }

    @Override
    public int favourTask(int userId, int dreamId, int taskId) throws DaoException {
        return new TaskDao().favourTask(userId, dreamId, taskId);
    }

    @Override
    public List<User> getFocusUserList(int userId, int id) throws DaoException {
        return new TaskDao().getFocusUserList(userId, id);
    }

    @Override
    public List<TaskFocusInfo> getFocusInfoList(int userId,int taskId,long flushTime,int page) throws DaoException {
        // flushTime and page are forwarded as given; no paging arithmetic happens at this layer.
        return new TaskDao().getFocusInfoList(userId, taskId, flushTime, page);
    }

    @Override
    public Map<Integer, Long> getMyTaskNewCommentsCount(int userId) throws DaoException {
        return new TaskDao().getMyTaskNewCommentsCount(userId);
    }

    @Override
    public boolean readTaskNewComments(int userId, int taskId) throws DaoException {
        return new TaskDao().readTaskNewComments(userId, taskId);
    }


}
