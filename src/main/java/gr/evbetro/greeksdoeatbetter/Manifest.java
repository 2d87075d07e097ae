package gr.evbetro.greeksdoeatbetter;

/**
 * Hardcoded manifest values of the application
 */
public final class Manifest {
    /**
     * Contains hardcoded permissions
     */
    public static final class permission {

        /**
         * Request C2D messages
         */
        public static final String C2D_MESSAGE = "gr.evbetro.greeksdoeatbetter.permission.C2D_MESSAGE";
    }


}
