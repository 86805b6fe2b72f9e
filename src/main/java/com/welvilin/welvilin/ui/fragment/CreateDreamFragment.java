/*
 * A form that creates a dream, or edits the one passed in the "dream" intent extra, with a title,
 * an optional slogan and a publish type picked from three rows (1, 2 or 3). The action bar's right
 * button checks that the title is not empty, then calls addOrModifyDream. That method calls
 * modifyDream with the existing id and cover when editing, or addDream otherwise. A true result
 * sets RESULT_OK and finishes the activity; a false result or an exception shows a toast and keeps
 * the form open.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.utils.ToastHelper;

public class CreateDreamFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtDreamTitle;
    private EditText mEtDreamSlogan;
    private RelativeLayout mRlPublishPrivate;
    private ImageView mIvPublishPrivateSelected;
    private RelativeLayout mRlPublishFriends;
    private ImageView mIvPublishFriendsSelected;
    private RelativeLayout mRlPublishPublic;
    private ImageView mIvPublishPublicSelected;

    /**
     * Null means create mode; both afterCreate and the background request branch on it.
     */
    private Dream mDream = null;
    /**
     * The type sent to the server; it stays 2 until a row is tapped or edit mode loads the dream's
     * own value, and only setPublishType changes it.
     */
    private int mPublishType = 2;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_create_dream;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        mDream = (Dream) getActivity().getIntent().getSerializableExtra("dream");
        if (mDream != null) {
            initActionbar(R.string.edit_dream);
        } else {
            initActionbar(R.string.new_dream);
        }
        // Registers this fragment as the right button's listener; onClick recognises that button
        // by comparing the view with mRightBtn.
        setRightBtn(R.string.ok, this);
        initFields();

        if (mDream != null) {
            loadDreamInfo();
        }
    }

    void initFields() {
        mEtDreamTitle = (EditText) findById(R.id.etDreamTitle);
        mEtDreamSlogan = (EditText) findById(R.id.etDreamSlogan);

        mRlPublishPrivate = (RelativeLayout) findById(R.id.rlPublishPrivate);
        mRlPublishPrivate.setOnClickListener(this);
        mRlPublishFriends = (RelativeLayout) findById(R.id.rlPublishFriends);
        mRlPublishFriends.setOnClickListener(this);
        mRlPublishPublic = (RelativeLayout) findById(R.id.rlPublishPublic);
        mRlPublishPublic.setOnClickListener(this);
        mIvPublishPrivateSelected = (ImageView) findById(R.id.ivPublishPrivateSelected);
        mIvPublishFriendsSelected = (ImageView) findById(R.id.ivPublishFriendsSelected);
        mIvPublishPublicSelected = (ImageView) findById(R.id.ivPublishPublicSelected);
    }

    private void loadDreamInfo() {
        mEtDreamTitle.setText(mDream.getTitle());
        // An empty or null slogan leaves the slogan field untouched.
        if (!StringUtils.isEmptyNull(mDream.getSlogan())) {
            mEtDreamSlogan.setText(mDream.getSlogan());
        }
        setPublishType(mDream.getPublishType());
    }

    /**
     * Stores any value, but only 1, 2 and 3 update the checkmarks; each of those shows one mark
     * and hides the other two, and any other value leaves the marks as they were.
     */
    private void setPublishType(int type) {
        mPublishType = type;
        switch (type) {
            case 1:
                mIvPublishPrivateSelected.setVisibility(View.VISIBLE);
                mIvPublishFriendsSelected.setVisibility(View.GONE);
                mIvPublishPublicSelected.setVisibility(View.GONE);
                break;
            case 2:
                mIvPublishPrivateSelected.setVisibility(View.GONE);
                mIvPublishFriendsSelected.setVisibility(View.VISIBLE);
                mIvPublishPublicSelected.setVisibility(View.GONE);
                break;
            case 3:
                mIvPublishPrivateSelected.setVisibility(View.GONE);
                mIvPublishFriendsSelected.setVisibility(View.GONE);
                mIvPublishPublicSelected.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void addOrModifyDream(final String title, final String slogan, final int publishType) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                if (mDream != null) {
                    // The original cover is passed back unchanged, because this form has no
                    // control for editing it.
                    return DreamManager.getInstance().getDreamService().modifyDream(mDream.getId(), mDream.getCover(), title, slogan, publishType);
                } else {
                    return DreamManager.getInstance().getDreamService().addDream(title, slogan, publishType);
                }
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    ToastHelper.toast("成功!");
                    getActivity().setResult(getActivity().RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastHelper.toast("失败!");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败!");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mRightBtn) {
            String title = mEtDreamTitle.getText().toString();
            String slogan = mEtDreamSlogan.getText().toString();
            // The title is not trimmed, so a title of only spaces passes this check; the slogan
            // may be empty.
            if (title == null || title.isEmpty()) {
                ToastHelper.toast("请输入梦想名称");
            } else {
                addOrModifyDream(title, slogan, mPublishType);
            }
        } else if (v == mRlPublishPrivate) {
            setPublishType(1);
        } else if (v == mRlPublishFriends) {
            setPublishType(2);
        } else if (v == mRlPublishPublic) {
            setPublishType(3);
        }
    }
}
