package flipboard.model;

import flipboard.json.JsonBean;

import java.util.LinkedList;
import java.util.Queue;

public class CrashInfo$Breadcrumbs extends JsonBean {
        public final Queue<String> crumbs = new LinkedList<String>();

        /**
         * Maximum number of crumbs to collect.
         */
        private static final int NUMBER_OF_BREADCRUMBS_TO_TRACK = 20;

        public void add(String body) {
            if (crumbs.size() >= NUMBER_OF_BREADCRUMBS_TO_TRACK) {
                crumbs.poll();
            }
            crumbs.offer(body);
        }
    }
