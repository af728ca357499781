/*
 * One row of the account chooser, whose kind is given by type: header rows carry only title,
 * account rows an account and service, item rows a section item and service, and nonaccountservice
 * rows only the service of an account not yet added. Fields a kind does not use stay null;
 * onItemClick branches on type, and ChooseAccountActivity$2$1 finds item rows by a non-null
 * sectionItem.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.model.SectionListItem;
import flipboard.service.Account;

final class ChooseAccountActivity$AccountItem {
    String title;
    Account account;
    ConfigService service;
    SectionListItem sectionItem;
    ChooseAccountActivity$AccountItem$Type type;

    /**
     * Private, so each kind is built only through the constructors and createHeader below.
     */
    private ChooseAccountActivity$AccountItem(ChooseAccountActivity$AccountItem$Type type) {
        this.type = type;
    }

    ChooseAccountActivity$AccountItem(Account account, ConfigService configService) {
        this(ChooseAccountActivity$AccountItem$Type.account);
        this.account = account;
        this.service = configService;
    }

    ChooseAccountActivity$AccountItem(SectionListItem item, ConfigService configService) {
        this(ChooseAccountActivity$AccountItem$Type.item);
        this.sectionItem = item;
        this.service = configService;
    }

    ChooseAccountActivity$AccountItem(ConfigService configService) {
        this(ChooseAccountActivity$AccountItem$Type.nonaccountservice);
        this.service = configService;
    }

    static ChooseAccountActivity$AccountItem createHeader(String title) {
        ChooseAccountActivity$AccountItem item = new ChooseAccountActivity$AccountItem(ChooseAccountActivity$AccountItem$Type.header);
        item.title = title;
        return item;
    }

    final boolean isHeader() {
        return type == ChooseAccountActivity$AccountItem$Type.header;
    }
}
