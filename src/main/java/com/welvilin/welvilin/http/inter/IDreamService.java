/*
 * Declares the dream operations: list and detail lookups, comments on dreams and tasks, emergency
 * tasks, creating and editing dreams, favouring, classic dreams and unread-comment counts.
 * DreamServiceImpl implements each one by delegating to DreamDao, and every method may throw
 * DaoException.
 */
package com.welvilin.welvilin.http.inter;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;

import java.util.List;
import java.util.Map;

public interface IDreamService {
    List<Dream> getDreamShowList(String keyword, int pager) throws DaoException;

    Dream getDreamDetail(int id) throws DaoException;

    List<Comment> getAllComments(int dreamId,int pager) throws DaoException;

    List<Comment> getTaskComments(int taskId,int pager) throws DaoException;

    /**
     * A comment carries four int ids plus its text, so implementations must keep this parameter
     * order.
     */
    boolean saveComment(int dreamId, int taskId, int parentId, int replyId, String content) throws DaoException;

    boolean delComment(int taskId, int id) throws DaoException;

    List<Task> getEmergencyTaskList(int userId) throws DaoException;

    Task getEmergencyTaskDetail(int id) throws DaoException;

    boolean addDream(String title, String slogan, int publishType) throws DaoException;

    boolean modifyDream(int id, String cover, String title, String slogan, int publishType) throws DaoException;

    boolean delDream(int id) throws DaoException;

    List<Dream> getMyDreamList(String keyword, int userId) throws DaoException;

    List<Dream> getFriendDreamList(String keyword, int userId) throws DaoException;

    int favourDream(int id) throws DaoException;

    List<Dream> getClassicDreamList() throws DaoException;

    Dream getClassicDreamDetail(int id) throws DaoException;

    boolean watchClassicTask(int dreamId, int id) throws DaoException;

    boolean referDream(int id, int referContent, long referTime) throws DaoException;

    /**
     * Keys and values are both Integer here, whereas the matching count method in ITaskService
     * uses Long values.
     */
    Map<Integer,Integer> getMyDreamNewCommentsCount(int userId) throws DaoException;

    /**
     * The parameter is named dreamId here; the implementation names the same position id.
     */
    boolean readDreamNewComments(int userId,int dreamId) throws DaoException;
}
