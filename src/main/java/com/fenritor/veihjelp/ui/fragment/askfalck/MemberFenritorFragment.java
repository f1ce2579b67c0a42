/*
 * Builds one of two screens from its arguments and tag. With a URL argument it shows that page in
 * a WebView whose home button goes back one step. Without one it lists question titles from an XML
 * asset, and the asset depends on whether the fragment's tag is "MEMBER". Tapping a question
 * creates a new instance of this class with the question's link as its URL and navigates to it, so
 * both screens come from the same class.
 */
package com.fenritor.veihjelp.ui.fragment.askfalck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.commons.AppConstantValues;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.models.question.Question;
import com.fenritor.veihjelp.ui.activities.ladestation.LadeStationActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Question list read from an XML asset: the member benefits under the tag "MEMBER", the advice
 * (with the charging-station header) otherwise. With a URL argument it shows that page instead.
 */
public class MemberFenritorFragment extends TemplateFragment {

	private ArrayList<Question> questions = new ArrayList<Question>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey(AppConstantValues.URL)) {
			View v = inflater.inflate(R.layout.fragment_webview, container, false);
			v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					comeback(1);
				}
			});
			WebView webView = (WebView) v.findViewById(R.id.wv_question_detail);
			// A plain WebViewClient keeps links that are followed inside this WebView instead of
			// handing them to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getArguments().getString(AppConstantValues.URL));
			return v;
		}

		View v = inflater.inflate(R.layout.fragment_askfalck, container, false);
		v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// AskFenritorActivity adds this fragment with the tag "ASK", so only a fragment added with
		// the tag "MEMBER" lists the member benefits.
		boolean member = "MEMBER".equals(getTag());
		final ListView listView = (ListView) v.findViewById(R.id.ask_listview);
		if (!member) {
			// Added before setAdapter and only for the advice list; the click handler relies on
			// this header sitting at position 0.
			listView.addHeaderView(inflater.inflate(R.layout.view_om_elbil_header, listView, false));
		}
		try {
			// On a JSONException, questions keeps its earlier value, which is empty for a new
			// fragment, and the list shows no rows.
			questions = Question.getQuestionsList(getActivity(),
					member ? "fenritor_content/medlemsfordeler.xml" : "fenritor_content/gode_rad.xml");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Titles are copied in the same order as questions, so a row's index also indexes
		// questions.
		ArrayList<String> titles = new ArrayList<String>();
		for (Question question : questions) {
			titles.add(question.title);
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_askcell, R.id.tv_ask_title, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows, so subtracting them gives the question index:
				// position 1 with one header is question 0.
				int index = position - listView.getHeaderViewsCount();
				// The header row is the "Finn ladestasjon" control.
				if (index < 0) {
					startActivity(new Intent(getActivity(), LadeStationActivity.class));
					return;
				}
				Bundle args = new Bundle();
				args.putString(AppConstantValues.URL, questions.get(index).link);
				MemberFenritorFragment page = new MemberFenritorFragment();
				page.setArguments(args);
				navigateTo(page);
			}
		});
		return v;
	}
}
