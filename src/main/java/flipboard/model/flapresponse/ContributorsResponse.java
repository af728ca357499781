package flipboard.model.flapresponse;

import flipboard.model.Commentary;

import java.util.List;

/**
 * The contributors of a magazine; each one is kept on the section as a commentary entry.
 */
public class ContributorsResponse extends FlipboardBaseResponse {
    public List<Commentary> items;
}
