/*
 * Final course-creation step: shows the tags of the course's chosen category in a grid, lets the
 * user pick up to four or type a new one, and then saves the course and starts its sync. Selected
 * tags live in userSelectedTags and are stored on the course as one string joined with a fixed
 * delimiter, together with the category they were saved for, so they are restored only while that
 * category is still current. The bottom next button has two roles: while the soft keyboard is up
 * it adds the typed tag, otherwise it publishes. The adapter reports picks, removals and typing
 * through the listener callbacks.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseCourseMakeActivity;
import com.seltaro.yundongker.adapters.CourseMakeTagsAdapter;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseTag;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 课程创建-课程标签选择
 * 
 */
public class ActivityCourseMakeTags extends BaseCourseMakeActivity implements CourseMakeTagsAdapter.OnTagSelectedListener,RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener {

	private GridView gv_tags;// 标签列表
	private CourseMakeTagsAdapter courseMakeTagsAdapter;
	private ArrayList<String> allTags=new ArrayList<String>();//所有课程tag
	private List<String> userSelectedTags=new ArrayList<String>();//用户选择的tag
	private ArrayList<CourseTag> courseTagsList;//数据库中保存下来的标签数据
	private Button bt_back, bt_publish;
	private RelativeLayoutKeyboardListener rl_keyboardListener;


	/**
	 * Latest text typed into the grid's tag editor, set by onTagUserEdit and used when the button
	 * is pressed with the keyboard up.
	 */
	private String userEditingTag;
	private Course course;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_coursemake_tags;
	}

	@Override
	protected void onInitView() {
		rl_keyboardListener=(RelativeLayoutKeyboardListener) findViewById(R.id.rl_keyboardlistener);
		
		TextView tv_top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		tv_top_title.setText(R.string.course_make_select_tags);

		View view_bottommenu = findViewById(R.id.include_bottommenu);
		view_bottommenu.findViewById(R.id.bt_save).setVisibility(View.GONE);
		view_bottommenu.findViewById(R.id.ibt_bg).setVisibility(View.GONE);
		view_bottommenu.findViewById(R.id.bt_sort).setVisibility(View.GONE);
		view_bottommenu.findViewById(R.id.bt_next).setBackgroundResource(R.drawable.nx_selector_coursemake_bottom_ok);

		bt_back = (Button) view_bottommenu.findViewById(R.id.bt_back);
		bt_publish = (Button) view_bottommenu.findViewById(R.id.bt_next);

		gv_tags = (GridView) findViewById(R.id.gv_tags);
	}

	@Override
	protected void onInitData() {
		initTagsInfo(courseID);
		courseMakeTagsAdapter=new CourseMakeTagsAdapter(mContext, allTags, userSelectedTags);
		gv_tags.setAdapter(courseMakeTagsAdapter);
		// Publish starts disabled unless restored tags exist.
		setPublishEnable();
	}
	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		bt_back.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		rl_keyboardListener.setOnSoftKeyboardChangedListener(this);
		courseMakeTagsAdapter.setOnTagSelectedListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:

			// Going back saves the selection without marking it for sync, since passed is false.
			saveCourseTags(false);
			ActivityHandover.startCourseMakeActivity(this,courseID, ActivityCourseMakePrograma.class, true);
			break;
		case R.id.bt_next:
			if (rl_keyboardListener.isKeyBoardUp()) {//如果键盘是弹上来的,那么点完成应该是给EditText加tag
				//首先设置tag，如果tag的个数没有超过限制，或者键盘弹起时输入tag为空，不执行更新
				if (checkTagNumberLegal()&&!TextUtils.isEmpty(userEditingTag)) {
					//如果将要插入的tag的值在两个数组内都不存在（当然，gridView里面的editText的值很特殊，不属于这两个数组内容的），则添加
					if(!allTags.contains(userEditingTag)){
						// New tags go to the front of both lists, so with allTags [a, b] typing c
						// gives [c, a, b]; a tag already present is not added twice.
						allTags.add(0, userEditingTag);
					}
					if(!userSelectedTags.contains(userEditingTag)){
						userSelectedTags.add(0, userEditingTag);
					}
					courseMakeTagsAdapter.notifyDataSetChanged(allTags,userSelectedTags);
				}
				// Runs whether or not a tag was added, so the editor loses focus and the keyboard
				// is hidden in both cases.
				clearTagEditorFoucs(true);
			} else {//键盘没有弹起，继续下一步
				// Saves with passed true, which sets sync type 1 and the syncing flag, before
				// requesting sync and going to the user home.
				saveCourseTags(true);
				GoToOtherActivity.synchonCourse(mContext, courseID, "yes");
				GoToOtherActivity.goToUserHome((Activity)mContext);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRegistReceiver() {

	}
	@Override
	protected void onUnRegistReceiver() {
		
	}
	
	/**
	 * 初始化标签数据，一般设置所有tag和用户选择的tag
	 * @param courseId
	 */
	private void initTagsInfo(String courseId) {
		// Cleared so the category tags are rebuilt from the database on each call.
		allTags.clear();
		course = courseDao.findCourse(courseId);
		if (course == null || TextUtils.isEmpty(course.getCourseCategoryID())) {
			onCourseMakeError();
			return;
		}
		String programaID = course.getCourseCategoryID();
		courseTagsList = (ArrayList<CourseTag>) courseDao.findCourseTags(programaID);
		for (CourseTag courseTag : courseTagsList) {
			allTags.add(courseTag.getTag_name());
		}
		// Stored tags are restored only when they were saved for the category now on the course.
		if (course.getCourseCategoryID().equals(course.getCourseTagCategory())) {
			String tagsInfo = course.getCourseTag();
			if (!TextUtils.isEmpty(tagsInfo)) {
				// The delimiter must match the one used in saveCourseTags. Example: allTags [a, b,
				// c] and stored b, delimiter, x give userSelectedTags [b, x] and, after the move
				// below, allTags [a, c, b, x].
				String[] selectedTags = TextUtils.split(tagsInfo, "3452345324589023459283453");
				// 用户选择的Tag列表不为空时加入已选集合
				if (selectedTags.length != 0) {
					userSelectedTags.addAll(Arrays.asList(selectedTags));
					// 将已经选择的tag移到所有tag集合的末尾,有可能所有数据为空，而用户选择的tag有数据
					if (userSelectedTags != null) {
						allTags.removeAll(userSelectedTags);
						allTags.addAll(userSelectedTags);
					}
				}
			}
		}
		// 上次选择的分类和此次分类不同则清空已选择的tag
		else {
			// Changes the in-memory course only; it reaches the database on the next addCourse
			// call.
			course.setCourseTag("");
		}
	}

	@Override
	public void onTagUserEdit(String userTag) {
		userEditingTag=userTag;
	}
	@Override
	public boolean onTagSelected(String tag) {
		// The return value tells the adapter whether to accept the pick; it is false once the
		// limit is reached.
		boolean isAccept=false;
		if (checkTagNumberLegal()) {
			isAccept=true;
			if (!userSelectedTags.contains(tag)) {
				userSelectedTags.add(tag);
			}
			setPublishEnable();
		}
		return isAccept;
	}

	@Override
	public void onTagRemove(String tag) {
		userSelectedTags.remove(tag);
		setPublishEnable();
	}

	public boolean checkTagNumberLegal(){
		boolean isLegal = false;
		// Checked before adding, so the count can reach 4: with 3 selected a fourth is accepted,
		// with 4 the toast shows and the pick is refused.
		if (userSelectedTags.size() < 4) {
			isLegal = true;
		} else {
			ToastUtil.show(mContext,R.string.course_make_error_tag_max);
		}
		return isLegal;
	}
	public void setPublishEnable() {
		// Publish is allowed only with at least one selected tag.
		if (userSelectedTags.size() != 0) {
			bt_publish.setEnabled(true);
		} else {
			bt_publish.setEnabled(false);
		}
	}

	@Override
	public void onSoftKeyboardUp(int x, int y, int w, int h) {
		// Enabled while typing so the button can act as the add-tag confirm even with no tags
		// selected.
		bt_publish.setEnabled(true);
	}

	@Override
	public void onSoftKeyboardDown(int x, int y, int w, int h) {
		clearTagEditorFoucs(false);
		// Recomputes the enabled state that onSoftKeyboardUp overrode.
		setPublishEnable();
	}
	
	/**
	 * 键盘弹下去之后，需要将GridView内的EditText的焦点取消掉
	 * 并且隐藏键盘
	 */
	private void clearTagEditorFoucs(boolean handover){
		// Grid child 0 is treated as the tag editor; if it is another view the cast throws, the
		// exception is printed and nothing else happens.
		if (gv_tags.getChildAt(0)!=null) {
			EditText et_tagEditor = null;
				try {
					et_tagEditor = (EditText) gv_tags.getChildAt(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			if(et_tagEditor!=null){
				et_tagEditor.clearFocus();
				InputManagerUtil.collapseSoftInputMethod(mContext, et_tagEditor);
			}
		}
	}
	
	/**
	 * 保存所有标签数据
	 * @param passed 是否通过当前步骤
	 */
	private void saveCourseTags(boolean passed) {
		// With no selected tags nothing is written, leaving the course as last stored. Example:
		// [a, b, c] becomes a, delimiter, b, delimiter, c.
		if (userSelectedTags.size() != 0) {
			String courseTag = userSelectedTags.get(0);
			if (userSelectedTags.size() > 1) {
				for (int i = 1; i < userSelectedTags.size(); i++) {
					courseTag = courseTag + "3452345324589023459283453" + userSelectedTags.get(i);
				}
			}
			// Recording the category with the tags lets initTagsInfo discard them if the category
			// later changes.
			course.setCourseTagCategory(course.getCourseCategoryID());
			course.setCourseTag(courseTag);
			course.setSynchronsType(passed?1:0);//如果通过，必须立即同步，保证信息完整
			course.setSynchroning(passed?true:false);
			courseDao.addCourse(course);
		}
	}
	
	@Override
	protected void saveData() {
		// Saves without sync marking, the same as going back.
		saveCourseTags(false);
	}

	@Override
	public void onmLayout(boolean changed, int l, int t, int r, int b) {
		
	}

}
