/*
 * Holds a price as an integer in millionths of the currency unit, plus its currency; 1990000 reads
 * back as 1.99.
 */
package br.com.belvizo.balboa.models.entities;

public class ZURevenue {
    private int price;
    private String currency;

    public ZURevenue(int price, String currency) {
        this.currency = currency;
        this.price = price;
    }

    public double getPrice() {
        return price / 1E6;
    }

    public String getCurrency() {
        return currency;
    }
}
