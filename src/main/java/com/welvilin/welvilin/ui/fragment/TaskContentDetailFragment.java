/*
 * A fragment where the user describes how a task was completed and attaches up to nine photos
 * before submitting. afterCreate reads the task id and an optional existing TaskContent from the
 * host activity's intent, then pre-fills the text and image grid. Photos picked in
 * PhotoPickActivity are appended to mContentImagelist. The right action-bar button calls
 * checkAndUpload. That either submits text alone, or uploads images one at a time through
 * mUploadRequest and mUploadCallback, which share mUploadIndex and the list, and then calls
 * addOrModifyTaskContent. On success the activity finishes with RESULT_OK.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.ui.activity.PhotoPickActivity;
import com.welvilin.welvilin.ui.adapter.TaskContentAddImageListAdapter;
import com.welvilin.welvilin.ui.view.MultiGridView;
import com.welvilin.welvilin.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskContentDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Caps both the adapter and the number of photos requested from the picker.
	 */
	private final int MAX_PHOTO = 9;
	private final int PICK_PHOTO = 100;
	private int mTaskId = 0;
	private TaskContent mTaskContent = null;

	private EditText mEtTaskContent;
	private MultiGridView mGvContentImageList;

	/**
	 * Holds local file paths from the picker alongside http URLs; uploading replaces each local
	 * path in place with its returned URL.
	 */
	private List<String> mContentImagelist = new ArrayList<String>();
	private TaskContentAddImageListAdapter mContentImageListAdapter;

	/**
	 * Index of the image being uploaded; the success callback advances it, and it is reset to 0 on
	 * upload failure.
	 */
	private int mUploadIndex = 0;

	@Override
	protected int getViewLayout() {
		return R.layout.fragment_task_content_detail;
	}

	@Override
	protected void afterCreate(View parent, Bundle savedInstanceState) {
		mTaskId = getActivity().getIntent().getIntExtra("taskId", 0);
		mTaskContent = (TaskContent) getActivity().getIntent()
				.getSerializableExtra("taskContent");

		initActionbar("任务完成详情");
		setRightBtn(R.string.ok, this);

		initFields();

		// A null mTaskContent means new content, which later selects addTaskContent instead of
		// modifyTaskContent.
		if (mTaskContent != null) {
			loadTaskContent();
		}
	}

	void loadTaskContent() {
		if (!StringUtils.isEmptyNull(mTaskContent.getDesc())) {
			mEtTaskContent.setText(mTaskContent.getDesc());
		}
		if (mTaskContent.getImages().size() > 0) {
			mContentImagelist.addAll(mTaskContent.getImages());
			mContentImageListAdapter.setData(mContentImagelist);
		}
	}

	void initFields() {
		mEtTaskContent = (EditText) findById(R.id.etTaskContent);
		mGvContentImageList = (MultiGridView) findById(R.id.gvTaskContentImages);
		mGvContentImageList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mContentImageListAdapter = new TaskContentAddImageListAdapter(
				getContext(), true);
		mContentImageListAdapter.setMaxNum(MAX_PHOTO);
		mGvContentImageList.setAdapter(mContentImageListAdapter);
		mGvContentImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Add Item
				if (mContentImageListAdapter.needShowAddItem()
						&& mContentImageListAdapter.getImgList().size() == position) {
					Intent tIntent = new Intent(getActivity(),
							PhotoPickActivity.class);
					// With 3 images already chosen, the picker is told to allow at most 9 - 3 = 6
					// more.
					int num = MAX_PHOTO
							- mContentImageListAdapter.getImgList().size();
					tIntent.putExtra("Num", num);
					startActivityForResult(tIntent, PICK_PHOTO);
				}
			}

		});
	}

	private void checkAndUpload() {
		String desc = mEtTaskContent.getText().toString();
		// Text-only submissions are allowed; only empty text with no images is rejected.
		if (mContentImagelist.size() == 0) {
			if (desc == null || desc.isEmpty()) {
				ToastHelper.toast("请输入任务完成情况描述或添加图片");
			} else {
				showRightBtnLoading(true);
				addOrModifyTaskContent();
			}
		} else {
			showRightBtnLoading(true);
			postCommand(mUploadRequest, mUploadCallback);
		}
	}

	private RequestCommand<String> mUploadRequest = new RequestCommand<String>() {

		@Override
		public String execute() throws Exception {
			// Entries that already start with http are returned unchanged, so a retry after a
			// failed upload does not resend earlier images.
			String filePath = mContentImagelist.get(mUploadIndex);
			// Entries already starting with "http" were uploaded before
			if (filePath == null || !filePath.startsWith("http")) {
				File uploadFilePath = new File(filePath);
				filePath = TaskManager.getInstance().getTaskService()
						.uploadFile(uploadFilePath);
			}
			return filePath;
		}
	};

	private CommandCallback<String> mUploadCallback = new CommandCallback<String>() {
		@Override
		public void onSuccess(String path) {
			// Storing the URL over the local path means the list sent to the server holds only
			// URLs once the chain ends.
			mContentImagelist.set(mUploadIndex, path);
			// With 3 images, indices 0 and 1 each trigger the next upload; after index 2 the
			// content is submitted.
			if (mUploadIndex < (mContentImagelist.size() - 1)) {
				mUploadIndex++;
				postCommand(mUploadRequest, mUploadCallback);

			} else {
				addOrModifyTaskContent();
			}
		}

		@Override
		public void onFail(Exception tExp) {
			mUploadIndex = 0;
			showRightBtnLoading(false);
			ToastHelper.toast("上传图片失败");
		}
	};

	/**
	 * 添加或修改任务完成情况
	 */
	private void addOrModifyTaskContent() {
		// Read on the calling thread so execute works on a fixed copy of the text.
		final String desc = mEtTaskContent.getText().toString();
		postCommand(new RequestCommand<Boolean>() {

			@Override
			public Boolean execute() throws Exception {
				// Existing content is updated by its own id; otherwise new content is added to
				// mTaskId.
				if (mTaskContent != null) {
					return TaskManager.getInstance()
							.getTaskService()
							.modifyTaskContent(mTaskId, mTaskContent.getId(),
									desc, mContentImagelist);
				} else {
					return TaskManager.getInstance().getTaskService()
							.addTaskContent(mTaskId, desc, mContentImagelist);
				}
			}
		}, new CommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					ToastHelper.toast("成功");

					// Reports success to the activity that started this screen before closing it.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					showRightBtnLoading(false);
					ToastHelper.toast("失败");
				}
			}

			@Override
			public void onFail(Exception e) {
				showRightBtnLoading(false);
				ToastHelper.toast("失败");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Ignores cancelled picks and results from other requests; the picker returns paths under
		// "Data".
		if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK
				&& intent != null) {
			String[] imgArr = intent.getStringArrayExtra("Data");
			if (imgArr != null) {
				for (String item : imgArr) {
					mContentImagelist.add(item);
				}
				mContentImageListAdapter.setData(mContentImagelist);
			}

		}
	}

	@Override
	public void onClick(View tView) {
		// The right action-bar button is the only view this listener is registered on here.
		if (tView == mRightBtn) {
			checkAndUpload();
		}
	}
}
