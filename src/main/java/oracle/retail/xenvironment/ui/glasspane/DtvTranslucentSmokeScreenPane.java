package oracle.retail.xenvironment.ui.glasspane;

/**
 * A translucent pane with a higher opacity than the default.
 */
public class DtvTranslucentSmokeScreenPane extends DtvTranslucentPane {

    private static final long serialVersionUID = 1L;

    public DtvTranslucentSmokeScreenPane() {
        // This covers at 50%, compared with 30% for the message pane.
        super(.50f);
    }
}
