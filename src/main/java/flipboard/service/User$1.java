/*
 * Listens for Section messages and, for RELOGIN only, runs a User$1$1 holding itself, the
 * sending section and the message data; every other message is ignored.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class User$1 implements Observer {
    final User user;
    
    User$1(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void onNotify(Object sender, Object message, Object data) {
        switch((Section.Message)message) {
            case RELOGIN: {
                new User$1$1(this, (Section)sender, data).execute();
                break;
            }
            default: {
                break;
            }
        }
    }
}
