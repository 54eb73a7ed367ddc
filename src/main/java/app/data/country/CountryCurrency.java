package app.data.country;

import d.b.b.x.c_2;

class CountryCurrency {
    /**
     * CurrencyLookup compares currencyCode ignoring case and returns currencySymbol.
     */
    @c_2("id")
    int id;
    @c_2("currency_symbol")
    String currencySymbol;
    @c_2("currency_code")
    String currencyCode;
}
