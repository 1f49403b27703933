/*
 * Turns the HTML of a feed title into a CharSequence whose links open pages inside the app.
 * getResult rewrites the color tags into font tags, parses the result with Html.fromHtml, and
 * replaces each URLSpan with a LinkSpan over the same range. On click, LinkSpan splits its href at
 * the first colon and calls the matching GoToOtherActivity method.
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.seltaro.yundongker.R;

/**
 * 动态列表标题(link_event)的显示：把其中的链接变成可点击的文字。
 * <p>
 * link_event 格式：一段HTML文本，链接写成 {@code <a href="类型:id">文字</a>}，类型为
 * <li>user：用户主页(id为用户id)</li>
 * <li>course：教程详情</li>
 * <li>qa：问答详情</li>
 * <li>sgq：运动圈详情</li>
 * 与评论消息的 link_event 一样，{@code <color>文字</color>} 只高亮不可点。例如：
 * {@code <a href="user:12">小明</a> 发布了教程 <a href="course:345">俯卧撑入门</a>}。
 * 显示时需给TextView设置LinkMovementMethod。
 */
public class TextViewHelperDynamic {

	public static CharSequence getResult(Activity act, String linkEvent) {
		// Null or empty input returns an empty string. Any other input returns a
		// SpannableStringBuilder, which is mutable so the spans can be swapped in place.
		if (TextUtils.isEmpty(linkEvent)) {
			return "";
		}
		// For example, <color>5</color> becomes <font color="#37B7F1">5</font>. fromHtml renders
		// that as colored text with no URLSpan, so it is highlighted but cannot be clicked.
		String html = linkEvent.replace("<color>", "<font color=\"#37B7F1\">").replace("</color>", "</font>");
		SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html));
		URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);
		for (URLSpan url : urls) {
			int start = builder.getSpanStart(url);
			int end = builder.getSpanEnd(url);
			// Start and end are read before the span is removed, because a removed span no longer
			// has a position.
			builder.removeSpan(url);
			builder.setSpan(new LinkSpan(act, url.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 点击后按“类型:id”跳转，蓝色无下划线
	 */
	private static class LinkSpan extends ClickableSpan {

		private final Activity act;
		private final String link;

		LinkSpan(Activity act, String link) {
			this.act = act;
			this.link = link;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(act.getResources().getColor(R.color.blue));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Only the first colon splits the link, so user:12 gives type user and id 12. A link
			// with no colon, or with an unknown type, does nothing.
			int colon = link == null ? -1 : link.indexOf(':');
			if (colon < 0) {
				return;
			}
			String type = link.substring(0, colon);
			String id = link.substring(colon + 1);
			if ("user".equals(type)) {
				GoToOtherActivity.goToUserHome(act, id);
			} else if ("course".equals(type)) {
				GoToOtherActivity.goToCourseDetail(act, id);
			} else if ("qa".equals(type)) {
				GoToOtherActivity.goToQaDetail(act, id, null);
			} else if ("sgq".equals(type)) {
				GoToOtherActivity.gotoSgqDetail(act, id);
			}
		}
	}
}
