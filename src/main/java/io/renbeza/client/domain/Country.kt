/*
 * An enum of countries, each holding a two-letter code, a three-letter code, a numeric code, an
 * independence flag and an ordered set of language codes. locale() joins the first language with
 * the two-letter code, and the currency and display methods all work from that locale. The
 * companion object turns loosely typed input (a Country, a String, a Number or a Locale) into a
 * constant through three lazily built lookup maps. It also answers the reverse question, which
 * countries use a given currency, and caches each answer in a concurrent map.
 */
package io.renbeza.client.domain

import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The primary constructor needs an explicit independent flag, while the secondary constructor
 * below sets it to true, so an entry's argument shape decides which one runs.
 */
@Suppress("SpellCheckingInspection", "unused", "EnumEntryName")
enum class Country(val alpha2: String,
                                     val alpha3: String,
                                     val numeric: Int,
                                     val independent: Boolean,
                                     vararg language: String) {

    /**
     * With only three codes, the secondary constructor runs, so independent is true and language
     * becomes setOf(""); locale() then gives Locale("", "AF").
     */
    Afghanistan("AF", "AFG", 4),
    /**
     * A Boolean as the fourth argument selects the primary constructor, giving independent = false
     * and language {"sv"}, so locale() gives Locale("sv", "AX").
     */
    AlandIslands("AX", "ALA", 248, false, "sv"),
    Albania("AL", "ALB", 8, "sq"),
    /**
     * The trailing comma after the numeric code adds no language, so this entry is the same as one
     * with three arguments.
     */
    Algeria("DZ", "DZA", 12, ),
    AmericanSamoa("AS", "ASM", 16, false, ),
    Andorra("AD", "AND", 20, ),
    Angola("AO", "AGO", 24, ),
    Anguilla("AI", "AIA", 660, false, ),
    Antarctica("AQ", "ATA", 10, false, ),
    AntiguaAndBarbuda("AG", "ATG", 28, ),
    Argentina("AR", "ARG", 32, "es", ),
    Armenia("AM", "ARM", 51, ),
    Aruba("AW", "ABW", 533, false, ),
    Australia("AU", "AUS", 36, "en", ),
    Austria("AT", "AUT", 40, "de", ),
    Azerbaijan("AZ", "AZE", 31, ),
    Bahamas("BS", "BHS", 44, ),
    Bahrain("BH", "BHR", 48, ),
    Bangladesh("BD", "BGD", 50, ),
    Barbados("BB", "BRB", 52, ),
    Belarus("BY", "BLR", 112, ),
    /**
     * Languages keep their written order, so locale() for Belgium uses "nl" and gives Locale("nl",
     * "BE").
     */
    Belgium("BE", "BEL", 56, "nl", "fr",),
    Belize("BZ", "BLZ", 84, ),
    Benin("BJ", "BEN", 204, ),
    Bermuda("BM", "BMU", 60, false, ),
    Bhutan("BT", "BTN", 64, ),
    Bolivia("BO", "BOL", 68, "es", ),
    Bonaire("BQ", "BES", 535, false, ),
    BosniaAndHerzegovina("BA", "BIH", 70, "sr",),
    Botswana("BW", "BWA", 72),
    BouvetIsland("BV", "BVT", 74, false),
    Brazil("BR", "BRA", 76, "pt"),
    BritishIndianOceanTerritory("IO", "IOT", 86, false, "en"),
    Brunei("BN", "BRN", 96),
    Bulgaria("BG", "BGR", 100, "bg"),
    BurkinaFaso("BF", "BFA", 854),
    Burundi("BI", "BDI", 108),
    CaboVerde("CV", "CPV", 132),
    Cambodia("KH", "KHM", 116),
    Cameroon("CM", "CMR", 120),
    Canada("CA", "CAN", 124, "en", "fr"),
    CaymanIslands("KY", "CYM", 136, false),
    CentralAfricanRepublic("CF", "CAF", 140),
    Chad("TD", "TCD", 148),
    Chile("CL", "CHL", 152, "es"),
    China("CN", "CHN", 156),
    ChristmasIsland("CX", "CXR", 162, false),
    CocosIslands("CC", "CCK", 166, false),
    Colombia("CO", "COL", 170, "es"),
    Comoros("KM", "COM", 174),
    Congo("CG", "COG", 178),
    CookIslands("CK", "COK", 184, false),
    CostaRica("CR", "CRI", 188, "es"),
    CotedIvoire("CI", "CIV", 384),
    Croatia("HR", "HRV", 191, "hr"),
    Cuba("CU", "CUB", 192, "es"),
    Curacao("CW", "CUW", 531, false),
    Cyprus("CY", "CYP", 196, "el",),
    Czechia("CZ", "CZE", 203),
    DemocraticRepublicOfCongo("CD", "COD", 180),
    Denmark("DK", "DNK", 208, "da",),
    Djibouti("DJ", "DJI", 262),
    Dominica("DM", "DMA", 212),
    DominicanRepublic("DO", "DOM", 214),
    Ecuador("EC", "ECU", 218, "es",),
    Egypt("EG", "EGY", 818),
    ElSalvador("SV", "SLV", 222, "es",),
    EquatorialGuinea("GQ", "GNQ", 226),
    Eritrea("ER", "ERI", 232),
    Estonia("EE", "EST", 233, "et",),
    Eswatini("SZ", "SWZ", 748),
    Ethiopia("ET", "ETH", 231),
    FalklandIslands("FK", "FLK", 238, false),
    FaroeIslands("FO", "FRO", 234, false, "fo", "da",),
    Fiji("FJ", "FJI", 242),
    Finland("FI", "FIN", 246, "fi"),
    France("FR", "FRA", 250, "fr"),
    FrenchGuiana("GF", "GUF", 254, false, "fr"),
    FrenchPolynesia("PF", "PYF", 258, false, "fr"),
    FrenchSouthernTerritories("TF", "ATF", 260, false, "fr"),
    Gabon("GA", "GAB", 266),
    Gambia("GM", "GMB", 270),
    Georgia("GE", "GEO", 268),
    Germany("DE", "DEU", 276, "de",),
    Ghana("GH", "GHA", 288),
    Gibraltar("GI", "GIB", 292, false, "en",),
    Greece("GR", "GRC", 300, "el"),
    Greenland("GL", "GRL", 304, false, "kl", "da",),
    Grenada("GD", "GRD", 308),
    Guadeloupe("GP", "GLP", 312, false),
    Guam("GU", "GUM", 316, false),
    Guatemala("GT", "GTM", 320, "es",),
    Guernsey("GG", "GGY", 831, false),
    Guinea("GN", "GIN", 324),
    GuineaBissau("GW", "GNB", 624),
    Guyana("GY", "GUY", 328),
    Haiti("HT", "HTI", 332),
    HeardIslandAndMcDonaldIslands("HM", "HMD", 334, false),
    HolySee("VA", "VAT", 336),
    Honduras("HN", "HND", 340, "es",),
    HongKong("HK", "HKG", 344, false),
    Hungary("HU", "HUN", 348, "hu",),
    Iceland("IS", "ISL", 352, "is"),
    India("IN", "IND", 356, "hi", "en"),
    Indonesia("ID", "IDN", 360),
    Iran("IR", "IRN", 364),
    Iraq("IQ", "IRQ", 368),
    Ireland("IE", "IRL", 372, "en", "ga"),
    IsleOfMan("IM", "IMN", 833, false),
    Israel("IL", "ISR", 376),
    Italy("IT", "ITA", 380, "it"),
    Jamaica("JM", "JAM", 388),
    Japan("JP", "JPN", 392, "ja",),
    Jersey("JE", "JEY", 832, false, "en"),
    Jordan("JO", "JOR", 400),
    Kazakhstan("KZ", "KAZ", 398),
    Kenya("KE", "KEN", 404),
    Kiribati("KI", "KIR", 296),
    Korea("KR", "KOR", 410, "ko"),
    Kuwait("KW", "KWT", 414),
    Kyrgyzstan("KG", "KGZ", 417),
    Lao("LA", "LAO", 418),
    Latvia("LV", "LVA", 428, "lv"),
    Lebanon("LB", "LBN", 422),
    Lesotho("LS", "LSO", 426),
    Liberia("LR", "LBR", 430),
    Libya("LY", "LBY", 434),
    Liechtenstein("LI", "LIE", 438, "de"),
    Lithuania("LT", "LTU", 440, "lt"),
    Luxembourg("LU", "LUX", 442, "de"),
    Macao("MO", "MAC", 446, false),
    Madagascar("MG", "MDG", 450),
    Malawi("MW", "MWI", 454),
    Malaysia("MY", "MYS", 458),
    Maldives("MV", "MDV", 462),
    Mali("ML", "MLI", 466),
    Malta("MT", "MLT", 470, "mt", "en",),
    MarshallIslands("MH", "MHL", 584),
    Martinique("MQ", "MTQ", 474, false),
    Mauritania("MR", "MRT", 478),
    Mauritius("MU", "MUS", 480),
    Mayotte("YT", "MYT", 175, false),
    Mexico("MX", "MEX", 484, "es",),
    Micronesia("FM", "FSM", 583),
    Moldova("MD", "MDA", 498),
    Monaco("MC", "MCO", 492, "fr", ),
    Mongolia("MN", "MNG", 496),
    Montenegro("ME", "MNE", 499, "sr"),
    Montserrat("MS", "MSR", 500, false),
    Morocco("MA", "MAR", 504),
    Mozambique("MZ", "MOZ", 508),
    Myanmar("MM", "MMR", 104),
    Namibia("NA", "NAM", 516),
    Nauru("NR", "NRU", 520),
    Nepal("NP", "NPL", 524),
    Netherlands("NL", "NLD", 528, "nl",),
    NewCaledonia("NC", "NCL", 540, false),
    NewZealand("NZ", "NZL", 554, "en",),
    Nicaragua("NI", "NIC", 558, "es",),
    Niger("NE", "NER", 562),
    Nigeria("NG", "NGA", 566),
    Niue("NU", "NIU", 570, false),
    NorfolkIsland("NF", "NFK", 574, false),
    NorthernMarianaIslands("MP", "MNP", 580, false),
    NorthKorea("KP", "PRK", 408),
    NorthMacedonia("MK", "MKD", 807, "mk"),
    Norway("NO", "NOR", 578, "no"),
    Oman("OM", "OMN", 512),
    Pakistan("PK", "PAK", 586),
    Palau("PW", "PLW", 585),
    Palestine("PS", "PSE", 275, false),
    Panama("PA", "PAN", 591, "es"),
    PapuaNewGuinea("PG", "PNG", 598),
    Paraguay("PY", "PRY", 600, "es",),
    Peru("PE", "PER", 604, "es"),
    Philippines("PH", "PHL", 608),
    Pitcairn("PN", "PCN", 612, false),
    Poland("PL", "POL", 616, "pl"),
    Portugal("PT", "PRT", 620, "pt"),
    PuertoRico("PR", "PRI", 630, false, "es"),
    Qatar("QA", "QAT", 634),
    Reunion("RE", "REU", 638, false),
    Romania("RO", "ROU", 642, "ro",),
    Russia("RU", "RUS", 643),
    Rwanda("RW", "RWA", 646),
    SaintBarthelemy("BL", "BLM", 652, false),
    SaintHelena("SH", "SHN", 654, false),
    SaintKittsAndNevis("KN", "KNA", 659),
    SaintLucia("LC", "LCA", 662),
    SaintMartin("MF", "MAF", 663, false),
    SaintPierreAndMiquelon("PM", "SPM", 666, false),
    SaintVincentAndTheGrenadines("VC", "VCT", 670),
    Samoa("WS", "WSM", 882),
    SanMarino("SM", "SMR", 674),
    SaoTomeAndPrincipe("ST", "STP", 678),
    SaudiArabia("SA", "SAU", 682),
    Senegal("SN", "SEN", 686),
    Serbia("RS", "SRB", 688, "sr", ),
    Seychelles("SC", "SYC", 690),
    SierraLeone("SL", "SLE", 694),
    Singapore("SG", "SGP", 702),
    SintMaarten("SX", "SXM", 534, false),
    Slovakia("SK", "SVK", 703, "sk"),
    Slovenia("SI", "SVN", 705, "sl"),
    SolomonIslands("SB", "SLB", 90),
    Somalia("SO", "SOM", 706),
    SouthAfrica("ZA", "ZAF", 710),
    SouthGeorgiaAndTheSouthSandwichIslands("GS", "SGS", 239, false),
    SouthSudan("SS", "SSD", 728),
    Spain("ES", "ESP", 724, "es",),
    SriLanka("LK", "LKA", 144),
    Sudan("SD", "SDN", 729),
    Suriname("SR", "SUR", 740),
    Svalbard("SJ", "SJM", 744, false, "no"),
    Sweden("SE", "SWE", 752, "sv"),
    /**
     * Here locale() gives Locale("de", "CH"); the French and Italian codes are reached only
     * through locale("fr") or locale("it").
     */
    Switzerland("CH", "CHE", 756, "de", "fr", "it",),
    SyrianArabRepublic("SY", "SYR", 760),
    Taiwan("TW", "TWN", 158, false),
    Tajikistan("TJ", "TJK", 762),
    Tanzania("TZ", "TZA", 834),
    Thailand("TH", "THA", 764),
    TimorLeste("TL", "TLS", 626),
    Togo("TG", "TGO", 768),
    Tokelau("TK", "TKL", 772, false),
    Tonga("TO", "TON", 776),
    TrinidadAndTobago("TT", "TTO", 780),
    Tunisia("TN", "TUN", 788),
    Turkey("TR", "TUR", 792),
    Turkmenistan("TM", "TKM", 795),
    TurksAndCaicosIslands("TC", "TCA", 796, false),
    Tuvalu("TV", "TUV", 798),
    Uganda("UG", "UGA", 800),
    Ukraine("UA", "UKR", 804),
    UnitedArabEmirates("AE", "ARE", 784),
    UnitedKingdom("GB", "GBR", 826, "en",),
    UnitedStatesMinorOutlyingIslands("UM", "UMI", 581, false, "en"),
    UnitedStatesOfAmerica("US", "USA", 840, "en", "es"),
    Uruguay("UY", "URY", 858, "es"),
    Uzbekistan("UZ", "UZB", 860),
    Vanuatu("VU", "VUT", 548),
    Venezuela("VE", "VEN", 862, "es",),
    Vietnam("VN", "VNM", 704),
    VirginIslandsGB("VG", "VGB", 92, false, "en"),
    VirginIslandsUS("VI", "VIR", 850, false, "en"),
    WallisAndFutuna("WF", "WLF", 876, false),
    WesternSahara("EH", "ESH", 732, false),
    Yemen("YE", "YEM", 887),
    Zambia("ZM", "ZMB", 894),
    Zimbabwe("ZW", "ZWE", 716),
    /**
     * The semicolon ends the constant list and is required because members follow it.
     */
    ;

    /**
     * Passes independent = true and spreads the varargs back through, so each entry that starts
     * its languages right after the numeric code counts as independent.
     */
    constructor(alpha2: String, alpha3: String, numeric: Int, vararg language: String) :
            this(alpha2, alpha3, numeric, true, *language)

    /**
     * Language codes that applies to this country.
     */
    val language = if (language.isEmpty()) setOf("") else language.toMutableSet()

    /**
     * @return The currency of this country, as derived from [locale].
     */
    fun currency(): Currency =
            Currencies.get(locale()) ?:
            throw IllegalStateException("${locale()}")

    /**
     * The currency comes from currency(), which throws IllegalStateException naming the locale
     * when Currencies finds no currency for it.
     */
    fun amountOf(value: Long): Amount =
            Amount(value, currency())

    /**
     * Only the country part of this country's locale matters to getDisplayCountry, so
     * Germany.forDisplayCountry(Locale.FRENCH) gives Germany's name in French.
     */
    fun forDisplayCountry(locale: Locale) = locale().getDisplayCountry(locale)

    /**
     * Uses the other country's first language as the display language, so
     * Germany.forDisplayCountry(France) renders through Locale("fr", "FR").
     */
    fun forDisplayCountry(country: Country) = forDisplayCountry(country.locale())

    /**
     * Calls currency(), so it throws for a country whose locale yields no currency.
     */
    fun forDisplayCurrency(locale: Locale) = currency().getDisplayName(locale)

    fun forDisplayCurrency(country: Country) = forDisplayCurrency(country.locale())

    /**
     * The symbol depends on the locale, so the same currency may show as a bare sign in one locale
     * and as a code in another.
     */
    fun forDisplayCurrencySymbol(locale: Locale) = currency().getSymbol(locale)

    fun forDisplayCurrencySymbol(country: Country) = forDisplayCurrencySymbol(country.locale())

    /**
     * Only the language subtag of the parsed tag is kept, and this country's own code replaces any
     * region, so Canada.language("fr-FR") gives Locale("fr", "CA").
     */
    fun language(languageTag: String) = locale(Locale.forLanguageTag(languageTag).language)

    @JvmOverloads
    fun locale(language: String = this.language.first()) = Locale(language, alpha2)

    /**
     * String templates therefore show the two-letter code, so the error message "!$countryCode"
     * for Germany reads "!DE"; the constant's name is still available through name.
     */
    override fun toString(): String = alpha2

    /**
     * Static Country utilities.
     */
    companion object Countries {

        /**
         * @return The country of the default locale, see [Locale.getDefault].
         */
        @JvmStatic
        fun defaultCountry(): Country? = get(Locale.getDefault())

        /**
         * The JVM default locale is tried first, and the argument is used only when that fails; of
         * throws IllegalArgumentException if the argument resolves to nothing.
         */
        @JvmStatic
        fun defaultCountry(default: Any?): Country? = defaultCountry() ?: of(default)

        /**
         * Dispatches on runtime type, and a null result from any branch falls through to ifAbsent.
         * A Number is truncated by toInt, so 276.9 resolves like 276 (Germany). A Locale is
         * resolved by its country string, which returns here as a CharSequence.
         */
        fun get(countryCode: Any?, ifAbsent: (() -> Country?)? = null): Country? = when (countryCode) {
            is Country -> countryCode
            is CharSequence ->
                if (countryCode.digitsOnly())
                    // digitsOnly also lets whitespace and control characters through, so " 276"
                    // passes the check but fails toInt; catching that yields null. An empty string
                    // also passes the check and fails here.
                    try {
                        get(countryCode.toString().toInt())
                    } catch (e: NumberFormatException) {
                        null
                    }
                else get(countryCode.toString())
            is Number -> get(countryCode.toInt())
            is Locale -> get(countryCode.country, ifAbsent)
            else -> null
        } ?: ifAbsent?.invoke()

        /**
         * Wraps a fixed fallback in a lambda so both overloads share one resolution path.
         */
        fun get(countryCode: Any?, ifAbsent: Country?): Country? = get(countryCode, { ifAbsent })

        /**
         * The trailing lambda selects the overload that takes a function, so input that cannot be
         * resolved throws IllegalArgumentException prefixed with "!".
         */
        fun of(countryCode: Any?): Country? = of(countryCode) { throw IllegalArgumentException("!$countryCode") }

        fun of(countryCode: Any?, ifAbsent: Country?): Country? = of(countryCode, { ifAbsent })

        fun of(countryCode: Any?, ifAbsent: (() -> Country?)?): Country? = get(countryCode, ifAbsent)

        /**
         * Lengths other than 2 or 3 are rejected without any lookup. Uppercasing with Locale.US
         * keeps a Turkish default locale from turning "it" into a dotted İ. Because the two maps
         * hold keys of different lengths, at most one of them can match: "deu" becomes "DEU" and
         * finds Germany in byAlpha3.
         */
        fun get(countryCode: String): Country? = (if (countryCode.length < 2 || countryCode.length > 3) null
        else countryCode.toUpperCase(Locale.US).let { countryCode ->
            byAlpha2.get(countryCode) ?: byAlpha3.get(countryCode)
        })

        /**
         * The throwing form of the String lookup, for callers that treat an unknown code as an
         * error.
         */
        fun of(countryCode: String): Country = get(countryCode) ?: throw IllegalArgumentException("!$countryCode")

        /**
         * The range check returns null for negative or four-digit values before reading the map,
         * so 1000 gives null rather than a lookup.
         */
        fun get(countryCode: Int): Country? = if (countryCode < 0 || countryCode > 999) null else byNumeric[countryCode]

        /**
         * The throwing form of the numeric lookup, using the same "!" message style as the other
         * of overloads.
         */
        fun of(countryCode: Int): Country = get(countryCode) ?: throw IllegalArgumentException("!$countryCode")

        // Used to limit sweep [get].
        private val byAlpha2: Map<String, Country> by kotlin.lazy {
            // The map is built on first access using the default synchronized lazy mode; if two
            // constants shared a key, toMap would keep the later one.
            Country.values().map { Pair(it.alpha2, it) }.toMap()
        }

        // Used to limit sweep [get].
        private val byAlpha3: Map<String, Country> by kotlin.lazy {
            Country.values().map { Pair(it.alpha3, it) }.toMap()
        }

        // Used to limit sweep [get].
        private val byNumeric: Map<Int, Country> by kotlin.lazy {
            // Keyed by the Int code, so get(276) finds Germany with no string parsing.
            Country.values().map { Pair(it.numeric, it) }.toMap()
        }

        // Used to limit sweep [of].
        private val countriesByCurrency = ConcurrentHashMap<Currency, List<Country>>()

        /**
         * @return List of all potential countries of given currency.
         */
        fun of(currency: Currency): List<Country> {
            // A cached list is returned as is. Two threads missing at once each build the same
            // list, and the later put replaces the earlier.
            var countries = countriesByCurrency.get(currency)

            if (countries != null)
                return countries

            // A currency that no country uses still gets an empty list, which is cached like any
            // other answer.
            countries = mutableListOf()

            for (country in Country.values())
                // A country whose locale gives no currency, such as Antarctica, is skipped rather
                // than read through currency(), which throws for it.
                if (Currencies.get(country.locale()) == currency)
                    countries.add(country)

            // The cache is filled only on demand, so the first call for each currency scans every
            // constant.
            countriesByCurrency.put(currency, countries)

            return countries
        }
    }
}

// regex: numeric: \p{N}, whitespace: \p{Z}, control: \p{Cc}, format: \p{Cf}, private use: \p{Co}, or surrogate: \p{Cs}
internal fun CharSequence.digitsOnly(): Boolean =
        !contains("""[^\p{N}\p{Z}\p{Cc}\p{Cf}\p{Co}\p{Cs}]""".toRegex())
