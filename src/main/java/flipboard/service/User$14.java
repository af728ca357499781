/*
 * Reads all sections rows of the current user and places each rebuilt Section in the user's cover
 * stories, visible sections or library backup, or in the caller's list of sections that cannot be
 * shown.
 */
package flipboard.service;

import java.util.List;

final class User$14 extends DatabaseHandler {
    final List list;
    final User user;
    final boolean endReached;
    
    User$14(User user, List list, boolean endReached) {
        super();
        this.user = user;
        this.list = list;
        this.endReached = endReached;
    }
    
    @Override
    public final void initTables() {
        String[] args = new String[1];
        args[0] = this.user.userId;
        this.execRawQuery("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", args);
        while(this.cursor.moveToNext()) {
            Section section = new Section(this);
            if (section.isCoverStories()) {
                // Only the first cover stories row is kept, and later ones are skipped without a
                // listener. The kept one still passes through the library check below.
                if (this.user.coverStories != null) {
                    continue;
                }
                this.user.coverStories = section;
            } else if (!section.meta.isPlaceHolder && section.tocSection._private && !this.user.hasAccountForService(section.tocSection.service)) {
                this.list.add(section);
                continue;
            }
            if (section.tocSection.isLibrarySection) {
                // 604800000 ms is seven days (7 × 24 × 3600 × 1000). An older library section is
                // deleted from the table in its own transaction but still gets endReached and the
                // listener below.
                if (System.currentTimeMillis() - section.tocSection.lastUpdated < (long)604800000) {
                    this.user.sectionsBackup.add(section);
                } else {
                    User.log.debug("too long since this library section was used (%d ms), deleting", Long.valueOf(section.tocSection.lastUpdated));
                    FlipboardManager.instance.runInTransactionWithOption("sections", true, new User$14$1(this, section));
                }
            } else {
                this.user.sections.add(section);
            }
            section.endReached = this.endReached;
            section.addObserver(this.user.sectionListener);
        }
        User.log.debug("number of library sections: %d", Integer.valueOf(this.user.sectionsBackup.size()));
    }
}
