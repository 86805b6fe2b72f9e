/*
 * Implements IDreamService as a thin pass-through to DreamDao. Each method builds a new DreamDao,
 * hands over its arguments in the same order and returns the DAO's result unchanged. The class
 * holds no fields, so this layer shares no state between calls and needs no call order. Any
 * DaoException reaches the caller without being caught or wrapped.
 */
package com.welvilin.welvilin.http.impl;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.http.dao.DreamDao;
import com.welvilin.welvilin.http.inter.IDreamService;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;

import java.util.List;
import java.util.Map;

public class DreamServiceImpl implements IDreamService {
    @Override
    public List<Dream> getDreamShowList(String keyword, int pager) throws DaoException {
        // The keyword and pager value reach the DAO untouched; this layer does no bounds or null
        // check.
        return new DreamDao().getDreamShowList(keyword, pager);
    }

    @Override
    public Dream getDreamDetail(int id) throws DaoException {
        return new DreamDao().getDreamDetail(id);
    }

    @Override
    public List<Comment> getAllComments(int dreamId, int pager) throws DaoException {
        // Comments are looked up by dream id here, while getTaskComments below looks them up by
        // task id; both pass the pager value through as given.
        return new DreamDao().getAllComments(dreamId, pager);
    }

    @Override
    public List<Comment> getTaskComments(int taskId, int pager) throws DaoException {
        return new DreamDao().getTaskComments(taskId, pager);
    }

    @Override
    public boolean saveComment(int dreamId, int taskId, int parentId, int replyId, String content) throws DaoException {
        // All four ids and the content go to the DAO in the declared order. The ids are all plain
        // ints, so swapping dreamId, taskId, parentId or replyId would still compile but would
        // send the wrong values.
        return new DreamDao().saveComment(dreamId, taskId, parentId, replyId, content);
    }

    @Override
    public boolean delComment(int taskId, int id) throws DaoException {
        return new DreamDao().delComment(taskId, id);
    }

    @Override
    public List<Task> getEmergencyTaskList(int userId) throws DaoException {
        return new DreamDao().getEmergencyTaskList(userId);
    }

    @Override
    public Task getEmergencyTaskDetail(int id) throws DaoException {
        return new DreamDao().getEmergencyTaskDetail(id);
    }

    @Override
    public boolean addDream(String title, String slogan, int publishType) throws DaoException {
        return new DreamDao().addDream(title, slogan, publishType);
    }

    @Override
    public boolean modifyDream(int id, String cover, String title, String slogan, int publishType) throws DaoException {
        // Unlike addDream, this call also carries the target id and a cover value.
        return new DreamDao().modifyDream(id, cover, title, slogan, publishType);
    }

    @Override
    public boolean delDream(int id) throws DaoException {
        return new DreamDao().delDream(id);
    }

    @Override
    public List<Dream> getMyDreamList(String keyword, int userId) throws DaoException {
        return new DreamDao().getMyDreamList(keyword, userId);
    }

    @Override
    public List<Dream> getFriendDreamList(String keyword, int userId) throws DaoException {
        return new DreamDao().getFriendDreamList(keyword, userId);
    }

    @Override
    public int favourDream(int id) throws DaoException {
        return new DreamDao().favourDream(id);
    }

    @Override
    public List<Dream> getClassicDreamList() throws DaoException {
        return new DreamDao().getClassicDreamList();
    }

    @Override
    public Dream getClassicDreamDetail(int id) throws DaoException {
        return new DreamDao().getClassicDreamDetail(id);
    }

    @Override
    public boolean watchClassicTask(int dreamId, int id) throws DaoException {
        return new DreamDao().watchClassicTask(dreamId, id);
    }

    @Override
    public boolean referDream(int id, int referContent, long referTime) throws DaoException {
        return new DreamDao().referDream(id, referContent, referTime);
    }

    @Override
    public Map<Integer, Integer> getMyDreamNewCommentsCount(int userId) throws DaoException {
        // The map is returned exactly as the DAO built it; this layer neither copies it nor fills
        // in missing keys.
        return new DreamDao().getMyDreamNewCommentsCount(userId);
    }

    @Override
    public boolean readDreamNewComments(int userId, int id) throws DaoException {
        // The parameter is named id here, while the interface names it dreamId. Java binds
        // arguments by position, so it is the same value.
        return new DreamDao().readDreamNewComments(userId, id);
    }

}
