package flipboard.model;

/**
 * A brick shown with two more in columns beside it.
 */
public class TripleBrick extends ConfigBrick {
    public ConfigBrick secondColumn;
    public ConfigBrick thirdColumn;

    @Override
    public boolean isTripleBrick() {
        return true;
    }
}
