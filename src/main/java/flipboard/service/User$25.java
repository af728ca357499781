/*
 * Puts a section into memory and always returns true. Cover stories go to index 0, a positive
 * position is used as the index, and anything else is appended; for example, position 0 with four
 * sections gives index 4. Library sections go to sectionsBackup instead but still record that
 * index as their position.
 */
package flipboard.service;

final class User$25 implements Finishable {
    final int position;
    final Section section;
    final User user;
    
    User$25(User user, Section section, int position) {
        super();
        this.user = user;
        this.section = section;
        this.position = position;
    }
    
    @Override
    public final boolean isFinished() {
        int i = this.section == this.user.coverStories ? 0 : (this.position > 0) ? this.position : this.user.sections.size();
        if (this.section.tocSection.isLibrarySection) {
            this.user.sectionsBackup.add(this.section);
        } else {
            this.user.sections.add(i, this.section);
        }
        this.section.position = i;
        return true;
    }
}
