package ir.evrerex.mardaninobatdehi.Models;

/**
 * An item of the basket list that Helper keeps in the preferences.
 */
public class BasketItem {
}
