/*
 * Each item is a saved result name. The row shows page numbers taken from the name, plus the
 * course name and a score read from the matching XML file through XmlResultParser. When parsing
 * yields no result, both the name and the score show "未知".
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;

import java.util.List;

public class ReciteHistoryAdapter extends MyBaseAdapter<String> {

	XmlResultParser parser = new XmlResultParser();
	String courseName;

	public ReciteHistoryAdapter(Context context, List<String> datas, int layoutId, String courseName) {
		super(context, datas, layoutId);

		this.courseName = courseName;

	}

	@Override
	public void convert(MyBaseViewHolder holder, String xmlName, int position) {

		TextView name = holder.getView(R.id.name);
		TextView score = holder.getView(R.id.score);
		TextView page = holder.getView(R.id.page);

		// "recitation_" is 11 characters long, so the substring is what follows it. For
		// "x_recitation_3_4" this gives "3_4", which builds "P3，P4，", and the final comma is
		// dropped to show "P3，P4". A name without the marker leaves the page view untouched here.
		int index = xmlName.indexOf("recitation_");
		if (index != -1){
			String p = xmlName.substring(index + 11);
			String[] pp = p.split("_");
			String pA = "";
			for (int i = 0; i < pp.length; i++) {
				pA += "P" + pp[i] + "，";
			}
			page.setText(pA.substring(0, pA.length() - 1));
		}




		// The file path is the homework XML folder, then "/", the item name and ".xml".
		String xmlString = FileUtils.fileToString(Constants.getHomeworkXmlPath(mContext) + "/" + xmlName + ".xml");
		Result r = parser.parse(xmlString);
		if (r != null){
			// total_score is scaled by 20 and truncated: 3.5 gives 70, and 3.99 gives 79 rather
			// than 80.
			int finalScore = (int)(r.total_score * 20.0F);
			Spannable spannableString = new SpannableString("" + finalScore);

			// Three bands: 80 and up, 60 to 79, and below 60.
			if (finalScore >= 80){
				spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_28b2fe)), 0,
						spannableString.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else if (finalScore >= 60){
				spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_ffe999)), 0,
						spannableString.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else {
				spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0,
						spannableString.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			score.setText(spannableString);
			name.setText(this.courseName);

		}else {
			score.setText("未知");
			name.setText("未知");
		}

	}

}
