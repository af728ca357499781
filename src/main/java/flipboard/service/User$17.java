/*
 * Receives default sections keyed by locale and adds the ones for the device's locale to the user,
 * tagging each addition with the default_toc source; a failure only logs a performance event.
 */
package flipboard.service;

import flipboard.model.DefaultSectionInfo;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public final class User$17 extends SimpleSubscriber {
    final User user;
    
    public User$17(User user) {
        super();
        this.user = user;
    }
    
    @Override
    final public void onNext(Object result) {
        Map sectionsByLocale = (Map)result;
        String localeKey = Locale.getDefault().toString();
        String language = Locale.getDefault().getLanguage();
        // The key falls back from the full locale string to the language alone and then to en. For
        // example, fr_CA is tried first, then fr.
        if (!sectionsByLocale.containsKey(localeKey)) {
            if (sectionsByLocale.containsKey(language)) {
                localeKey = language;
            } else {
                localeKey = "en";
            }
        }
        ArrayList infos = (ArrayList)sectionsByLocale.get(localeKey);
        int i = 0;
        while(i < infos.size()) {
            DefaultSectionInfo info = (DefaultSectionInfo)infos.get(i);
            Section section = new Section(info.remoteid, info.title, "flipboard", info.imageURL, false);
            // True only for the last entry: with three infos, the flags passed are false, false,
            // true.
            boolean last = i == infos.size() - 1;
            this.user.addSection(section, true, last, "default_toc");
            i = i + 1;
        }
    }
    
    @Override
    final public void onError(Throwable e) {
        UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "bundled_homefeed_onboarding_default_sections_not_added");
    }
}
