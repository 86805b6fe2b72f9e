/*
 * Declares the task operations: file upload, creating, editing and deleting tasks and their
 * content, favouring, focus lists and unread-comment counts. TaskServiceImpl implements each one
 * by forwarding to TaskDao, and every method may throw DaoException.
 */
package com.welvilin.welvilin.http.inter;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.model.User;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ITaskService {
    String uploadFile(File file) throws DaoException;

    boolean addTask(int dreamId, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat) throws DaoException;

    boolean delTask(int dreamId, int id) throws DaoException;

    /**
     * modifyTask takes the same fields as addTask, plus the task id and a status value.
     */
    boolean modifyTask(int dreamId, int id, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat, int status) throws DaoException;

    boolean addTaskContent(int taskId, String desc, List<String> imageList) throws DaoException;

    boolean modifyTaskContent(int taskId, int id, String desc, List<String> imageList) throws DaoException;

    boolean delTaskContent(int id) throws DaoException;

    int favourTask(int userId, int dreamId, int taskId) throws DaoException;

    List<User> getFocusUserList(int userId, int id) throws DaoException;

    List<TaskFocusInfo> getFocusInfoList(int userId, int taskId, long flushTime, int page) throws DaoException;

    /**
     * The values are Long here, unlike the Integer values of the dream counterpart.
     */
    Map<Integer, Long> getMyTaskNewCommentsCount(int userId) throws DaoException;

    boolean readTaskNewComments(int userId, int taskId) throws DaoException;
}
