/*
 * Lists the application's valid page templates for a debug screen and opens a template's JSON when
 * a row is tapped. getView builds each row from scratch, stacking the name, the description and a
 * row of AreaPreviewViews. onItemClick passes the template's string form through fragment
 * arguments to TemplateJsonFragment, which pretty-prints it.
 */
package flipboard.activities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;
import flipboard.toolbox.CommonUtils;

import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.List;

final class SectionPageTemplateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final DebugLayoutActivity activity;
    /**
     * Read once when the adapter is created; positions index this list directly.
     */
    List<SectionPageTemplate> templates = FlipboardApplication.instance.validTemplates;

    SectionPageTemplateAdapter(DebugLayoutActivity debugLayoutActivity) {
        this.activity = debugLayoutActivity;
    }

    public final Object getItem(int position) {
        return getTemplate(position);
    }

    public final int getCount() {
        return this.templates.size();
    }

    private SectionPageTemplate getTemplate(int position) {
        return this.templates.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    /**
     * The recycled view argument is ignored, so every call allocates a new row.
     */
    public final View getView(int position, View view, ViewGroup viewGroup) {
        SectionPageTemplate template = getTemplate(position);
        LinearLayout linearLayout = new LinearLayout(this.activity);
        // Vertical: the name, the description, then the preview row, stacked.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.item_space_extra);
        linearLayout.setPadding(padding, padding, padding, padding);
        FLStaticTextView textView = new FLStaticTextView(this.activity);
        textView.setText("Name: " + template.name);
        linearLayout.addView(textView);
        textView = new FLStaticTextView(this.activity);
        textView.setText("Description: " + template.description);
        linearLayout.addView(textView);
        LinearLayout previewRow = new LinearLayout(this.activity);
        // Horizontal with vertical centering, so previews of different heights
        // line up on their middles.
        previewRow.setOrientation(LinearLayout.HORIZONTAL);
        previewRow.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with a weight lets the previews split the row by weight; on tablets 10 and 15
        // give the portrait preview 40% and the landscape preview 60% of the space left after the
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10.0f);
        // The activity is passed twice, once as the owner and once as the Context.
        previewRow.addView(new AreaPreviewView(this.activity, this.activity, template, true), layoutParams);
        if (FlipboardApplication.instance.isTabletLayout) {
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 15.0f);
            layoutParams.leftMargin = this.activity.itemSpacing;
            previewRow.addView(new AreaPreviewView(this.activity, this.activity, template, false), layoutParams);
        }
        linearLayout.addView(previewRow);
        return linearLayout;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle arguments = new Bundle();
        // The template's toString result is what the fragment later pretty-prints.
        arguments.putString("template", getTemplate(position).toString());
        TemplateJsonFragment fragment = new TemplateJsonFragment();
        fragment.setArguments(arguments);
        // Added over the activity's content and pushed on the back stack, so Back removes it and
        // shows the list again.
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /** Shows a template's JSON over the list; public and static, as the fragment manager adds only such fragments. */
    public static final class TemplateJsonFragment extends BaseFragment {
        /**
         * Reads the "template" argument set in onItemClick; a fragment created without those
         * arguments would have no Bundle to read.
         */
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            FLStaticTextView textView = new FLStaticTextView(layoutInflater.getContext());
            textView.setBackgroundResource(R.color.background_light);
            textView.setText(CommonUtils.prettyPrintJson(getArguments().getString("template")));
            return textView;
        }
    }
}
