/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * the entry points to the FAQ and conversation screens. The FAQs come from the stand-in's own
 * store (faqs.json beside this class), shown in a dialog through the SDK's section and FAQ
 * adapters: the sections, a section's questions, a question's answer. The support chat cannot be
 * reached here, so a conversation opens nothing and only logs.
 */
package com.helpshift.support;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.helpshift.support.adapter.FaqAdapter;
import com.helpshift.support.adapter.SectionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Support {
    private static final String TAG = "Helpshift";

    private Support() {
    }

    public static void showFAQs(Activity activity) {
        final JSONArray store;
        try (InputStream in = Support.class.getResourceAsStream("faqs.json")) {
            java.util.Scanner text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            store = new JSONObject(text.next()).getJSONArray("sections");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "FAQs not shown: " + e);
            return;
        }
        final Dialog dialog = new Dialog(activity);
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final TextView answer = new TextView(activity);
        final View.OnClickListener faqClick = new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                answer.setText(find(store, row.getTag()).optString("body"));
                dialog.setContentView(answer);
            }
        };
        List<Section> sections = new ArrayList<>();
        for (int i = 0; i < store.length(); i++) {
            Section section = new Section();
            section.id = store.optJSONObject(i).optString("id");
            section.title = store.optJSONObject(i).optString("title");
            sections.add(section);
        }
        list.setAdapter(new SectionAdapter(sections, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                JSONArray questions = find(store, row.getTag()).optJSONArray("faqs");
                List<Faq> faqs = new ArrayList<>();
                for (int i = 0; i < questions.length(); i++) {
                    Faq faq = new Faq();
                    faq.id = questions.optJSONObject(i).optString("id");
                    faq.title = questions.optJSONObject(i).optString("title");
                    faqs.add(faq);
                }
                list.setAdapter(new FaqAdapter(faqs, faqClick));
            }
        }));
        dialog.setContentView(list);
        dialog.show();
    }

    /** The section or question with the id, among the sections and their questions. */
    static JSONObject find(JSONArray sections, Object id) {
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            if (section.optString("id").equals(id)) {
                return section;
            }
            JSONArray faqs = section.optJSONArray("faqs");
            for (int j = 0; j < faqs.length(); j++) {
                if (faqs.optJSONObject(j).optString("id").equals(id)) {
                    return faqs.optJSONObject(j);
                }
            }
        }
        return null;
    }

    public static void showConversation(Activity activity) {
        Log.i(TAG, "conversation not opened: no support service");
    }
}
