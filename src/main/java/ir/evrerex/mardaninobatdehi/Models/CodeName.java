package ir.evrerex.mardaninobatdehi.Models;

/**
 * An item of the favorites list that Helper keeps in the preferences.
 */
public class CodeName {
}
