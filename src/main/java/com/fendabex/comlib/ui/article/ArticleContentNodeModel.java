/*
 * Splits an article's HTML into ordered text and image nodes. parser walks the img tags with a
 * regex, turning the text between tags into text nodes and each tag's src into an image node.
 */
package com.fendabex.comlib.ui.article;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 文章内容的一段：文字（HTML）或图片 */
public class ArticleContentNodeModel {
	public static final int TYPE_TEXT = 0, TYPE_IMAGE = 1;
	/**
	 * Group 1 is the src value without quotes, ending at the first quote, whitespace or '>'.
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)[^>]*>", Pattern.CASE_INSENSITIVE);

	public int type;
	/** 文字为 HTML（或纯文字），图片为 src */
	public String content;

	/** 按 img 标签切分；isNoImage 丢弃图片，isPlainText 文字去掉标签 */
	public static List<ArticleContentNodeModel> parser(String html, boolean isNoImage, boolean isPlainText) {
		List<ArticleContentNodeModel> ls = new ArrayList<ArticleContentNodeModel>();
		if (html == null)
			return ls;
		Matcher m = IMG.matcher(html);
		int start = 0;
		// For "a<img src='x.png'>b" this yields text a, image x.png and text b; with isNoImage the
		// image node is skipped.
		while (m.find()) {
			addText(ls, html.substring(start, m.start()), isPlainText);
			if (!isNoImage)
				ls.add(create(TYPE_IMAGE, m.group(1)));
			start = m.end();
		}
		addText(ls, html.substring(start), isPlainText);
		return ls;
	}

	private static void addText(List<ArticleContentNodeModel> ls, String html, boolean isPlainText) {
		// Segments whose visible text is blank, such as only a br tag or spaces, are dropped. Kept
		// segments store the raw HTML unless isPlainText is set.
		String text = Html.fromHtml(html).toString().trim();
		if (text.length() > 0)
			ls.add(create(TYPE_TEXT, isPlainText ? text : html));
	}

	private static ArticleContentNodeModel create(int type, String content) {
		ArticleContentNodeModel n = new ArticleContentNodeModel();
		n.type = type;
		n.content = content;
		return n;
	}
}
