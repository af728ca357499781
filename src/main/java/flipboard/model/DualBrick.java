package flipboard.model;

/**
 * A brick shown next to a second one.
 */
public class DualBrick extends ConfigBrick {
    public ConfigBrick childBrick;

    @Override
    public boolean isDualBrick() {
        return true;
    }
}
