package kd.bos.rights;

/**
 * Switches the rights-centre stand-in to paid and back; lies among the tests alone.
 */
public class RightsCentrePaid {
    public static void set(boolean paid) {
        RightsCentre.paid = paid;
    }
}
