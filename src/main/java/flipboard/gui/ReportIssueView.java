/*
 * Scrolling form for filing an issue report. After inflation it binds its children and fills four
 * spinners from enums and one from the device's available locales. Listeners keep the current
 * choices in public selected fields. It also prefills the reporter from saved addresses and wires
 * an Rx chain on the reporter text: mark loading, wait 500 ms, search users, and show the outcome
 * on the main thread. Code reading the form uses the selected fields and the bound views.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class ReportIssueView extends ScrollView {
    /**
     * These defaults are shown by onFinishInflate, which selects each in its spinner by ordinal()
     * before any listener updates the field.
     */
    public ReportIssueView.Types selectedType = ReportIssueView.Types.Bug;
    public ReportIssueView.Priority selectedPriority = ReportIssueView.Priority.Normal;
    public ReportIssueView.Area selectedArea = ReportIssueView.Area.AND;
    public ReportIssueView.Repro selectedRepro = ReportIssueView.Repro.DidNotTry;
    /**
     * Set in onFinishInflate to the locale whose display name matches the app's configured locale,
     * or to the first available locale.
     */
    public LocaleItem selectedLocale;
    @Bind({R.id.debug_reporter})
    public MaterialAutoCompleteTextView reporter;
    @Bind({R.id.debug_type})
    public Spinner type;
    @Bind({R.id.debug_priority})
    public Spinner priority;
    @Bind({R.id.debug_area})
    public Spinner area;
    @Bind({R.id.debug_repro})
    public Spinner repro;
    @Bind({R.id.debug_locale})
    public Spinner locale;
    @Bind({R.id.debug_summary})
    public FLEditText summary;
    @Bind({R.id.debug_description})
    public FLEditText description;
    @Bind({R.id.debug_attachment})
    public ImageView attachment;
    @Bind({R.id.debug_username_loading})
    FLBusyView reporterLoading;
    @Bind({R.id.debug_username_status})
    ImageView reporterImage;
    /**
     * Holds one item per Locale.getAvailableLocales entry, in that order; it backs the locale
     * spinner adapter.
     */
    public ArrayList<LocaleItem> localeItems;

    /**
     * Setup happens only in onFinishInflate, which runs after children are inflated from XML, not
     * in these constructors.
     */
    public ReportIssueView(Context context) {
        super(context);
    }

    public ReportIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportIssueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument super constructor exists only from API 21, so this constructor must not be
     * called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReportIssueView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the spinner setup below, which dereferences the bound fields.
        ButterKnife.bind(this);

        EnumSpinnerAdapter typeAdapter = new EnumSpinnerAdapter(getContext(), ReportIssueView.Types.class);
        type.setAdapter(typeAdapter);
        type.setSelection(selectedType.ordinal());
        type.setOnItemSelectedListener(new ReportIssueView$1(this, typeAdapter));

        EnumSpinnerAdapter priorityAdapter = new EnumSpinnerAdapter(getContext(), ReportIssueView.Priority.class);
        priority.setAdapter(priorityAdapter);
        // The position is the enum ordinal. For example, Normal is declared fourth in Priority, so
        // position 3 is selected.
        priority.setSelection(selectedPriority.ordinal());
        priority.setOnItemSelectedListener(new ReportIssueView$2(this, priorityAdapter));

        EnumSpinnerAdapter areaAdapter = new EnumSpinnerAdapter(getContext(), ReportIssueView.Area.class);
        area.setAdapter(areaAdapter);
        area.setSelection(selectedArea.ordinal());
        area.setOnItemSelectedListener(new ReportIssueView$3(this, areaAdapter));

        EnumSpinnerAdapter reproAdapter = new EnumSpinnerAdapter(getContext(), ReportIssueView.Repro.class);
        repro.setAdapter(reproAdapter);
        repro.setSelection(selectedRepro.ordinal());
        repro.setOnItemSelectedListener(new ReportIssueView$4(this, reproAdapter));

        // Populate the locale spinner
        int currentLocaleIndex = 0;
        Configuration config = getResources().getConfiguration();
        Locale appLocale = config.locale;
        localeItems = new ArrayList<LocaleItem>();

        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            LocaleItem item = new LocaleItem(locale.getDisplayName(), locale.toString());
            localeItems.add(item);
            // Matching is by display name, so if several entries share it the last one wins; a
            // match at the third entry sets the index to 2.
            if (appLocale.getDisplayName().equals(locale.getDisplayName())) {
                currentLocaleIndex = localeItems.size() - 1;
            }
        }

        ArrayAdapter<LocaleItem> localeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, localeItems);
        localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set directly as well as through the listener so the field holds a value before any
        // selection event fires.
        selectedLocale = localeAdapter.getItem(currentLocaleIndex);
        locale.setAdapter(localeAdapter);
        locale.setSelection(currentLocaleIndex);
        locale.setOnItemSelectedListener(new ReportIssueView$5(this, localeAdapter));

        // Prefill the reporter field with the first known email address
        List<String> cachedEmails = FlipboardManager.instance.currentUser.getBugReportEmails();
        // Falls back to the saved string set when the current user has none. Copying into an
        // ArrayList gives a list that supports the removeAll below.
        if (cachedEmails == null) {
            cachedEmails = new ArrayList<>(FlipboardManager.instance.preferences.getStringSet("report_issue_previously_used_email_addresses", new TreeSet<String>()));
        }
        if (!cachedEmails.isEmpty()) {
            // Only the first address is used. RxTextView.textChanges emits the current text on
            // subscription, so this prefilled address is also looked up.
            reporter.setText(cachedEmails.get(0));
        }
        cachedEmails.removeAll(Collections.singleton(null));

        // Look up the typed reporter in Jira and show whether it matches a user
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(reporter).doOnNext(new ReportIssueView$8(this)).debounce(500L, TimeUnit.MILLISECONDS)
                .flatMap(new ReportIssueView$7(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new ReportIssueView$6(this))
                .subscribe(new SimpleSubscriber());
    }

    /**
     * Report areas. toString returns the display label rather than the constant name.
     */
    public enum Area {
      AND("Android"),  
      HF("Home Feed Content"),  
      AML("Article Markup (AML)"),  
      FLM("Flipmag Templates (FLM)"), LOC("Localization (LOC)"), PLAT("Platform (PLAT)");
  
      String displayName;
  
      Area(String displayName) {
        this.displayName = displayName;
      }
  
      @Override
      public final String toString() {
        return displayName;
      }
    }

    /**
     * Each type carries a value string. fromName matches on that value, not the constant name, so
     * fromName("4") returns Improvement and any unmatched string throws IllegalArgumentException.
     */
    public enum Types {
      Bug("1"), Improvement("4");
      public String value;

      Types(String value) {
        this.value = value;
      }
  
      public static ReportIssueView.Types fromName(String value) {
        ReportIssueView.Types[] types = values();
        int i = types.length;
        for (int j = 0; j < i; j++) {
          ReportIssueView.Types type = types[j];
          if (type.value.equals(value)) {
            return type;
          }
        }
        throw new IllegalArgumentException("Invalid value");
      }
    }

    /**
     * Declaration order, which sets ordinal and spinner position, differs from value order: Normal
     * is declared fourth with value "6". fromValue("6") returns Normal, and an unmatched value
     * throws IllegalArgumentException.
     */
    public enum Priority
    {
      Blocker("1"),  
      Critical("2"),  
      Major("3"),  
      Normal("6"), 
      Minor("4"), 
      Trivial("5");
  
      public String value;
  
      Priority(String value) {
        this.value = value;
      }  

      public static ReportIssueView.Priority fromValue(String value) {
        ReportIssueView.Priority[] priorities = values();
        int i = priorities.length;
        for (int j = 0; j < i; j++)
        {
          ReportIssueView.Priority priority = priorities[j];
          if (priority.value.equals(value)) {
            return priority;
          }
        }
        throw new IllegalArgumentException("Invalid value");
      }
    }

    /**
     * Each option has a display label, returned by toString, and a separate value string.
     */
    public enum Repro
    {
      DidNotTry("I didn't try", "10920"),  
      Always("Always", "10921"),  
      Sometimes("Sometimes", "10922"),  
      Rarely("Rarely", "10923");

      String displayName;
      public String value;

      Repro(String displayName, String value) {
        this.displayName = displayName;
        this.value = value;
      }
  
      @Override
      public final String toString()
      {
        return displayName;
      }

      /**
       * Compares the argument with value, not displayName. For example, fromDisplayName("10921")
       * returns Always, while "Always" throws IllegalArgumentException.
       */
      public static ReportIssueView.Repro fromDisplayName(String value) {
        ReportIssueView.Repro[] repros = values();
        int i = repros.length;
        for (int j = 0; j < i; j++) {
          ReportIssueView.Repro repro = repros[j];
          if (repro.value.equals(value)) {
            return repro;
          }
        }
        throw new IllegalArgumentException("Invalid value");
      }
    }
}
