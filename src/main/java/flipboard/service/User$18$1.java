/*
 * Passes the full generic type Map<String, ArrayList<DefaultSectionInfo>> to JsonUtils.fromJson,
 * which a plain Class object cannot describe.
 */
package flipboard.service;

import flipboard.json.TypeToken;
import flipboard.model.DefaultSectionInfo;

import java.util.ArrayList;
import java.util.Map;

final class User$18$1 extends TypeToken<Map<String, ArrayList<DefaultSectionInfo>>> {
    final User$18 parent;
    
    User$18$1(User$18 parent) {
        super();
        this.parent = parent;
    }
}
