package meldavo.util.media;

/**
 * App-wide state shared between screens.
 */
public class AppState {

    /**
     * Path of the image last picked by the user.
     */
    public static String selectedImagePath;
}
