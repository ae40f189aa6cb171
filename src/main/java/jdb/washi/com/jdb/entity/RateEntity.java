/*
 * Declares the exchange-rate response: the type argument to BaseEntity fixes the inherited data
 * field to a Rate, which holds two rate tables and one numeric rate.
 */
package jdb.washi.com.jdb.entity;

public class RateEntity extends BaseEntity<RateEntity.Rate>{

    public static class Rate {
        /**
         * bank : [{"currencyName":"美元","bankRateBP":"637.56","spotRate":"646.64"},{"currencyName":"加拿大元","bankRateBP":"469.6","spotRate":"496.86"},{"currencyName":"港币","bankRateBP":"80.92","spotRate":"82.89"},{"currencyName":"日元","bankRateBP":"5.56","spotRate":"5.83"},{"currencyName":"瑞士法郎","bankRateBP":"645.7","spotRate":"654.98"},{"currencyName":"欧元","bankRateBP":"682.28","spotRate":"714.47"},{"currencyName":"英镑","bankRateBP":"822.6","spotRate":"851.91"},{"currencyName":"澳大利亚元","bankRateBP":"455.94","spotRate":"484.21"},{"currencyName":"泰国铢","bankRateBP":"18.95","spotRate":"20.25"},{"currencyName":"新加坡元","bankRateBP":"470.63","spotRate":"483.05"},{"currencyName":"菲律宾比索","bankRateBP":"13.35","spotRate":"14.43"},{"currencyName":"韩元","bankRateBP":"0.49","spotRate":"0.59"}]
         * cash : [{"currencyName":"美元","bankRateBP":"640.29","spotRate":"646.08"},{"currencyName":"加拿大元","bankRateBP":"474.01","spotRate":"496.29"},{"currencyName":"港币","bankRateBP":"81.3","spotRate":"82.71"},{"currencyName":"日元","bankRateBP":"5.33","spotRate":"6.04"},{"currencyName":"瑞士法郎","bankRateBP":"652.04","spotRate":"664.13"},{"currencyName":"欧元","bankRateBP":"686.56","spotRate":"707.27"},{"currencyName":"英镑","bankRateBP":"833.34","spotRate":"866.44"},{"currencyName":"澳大利亚元","bankRateBP":"462.42","spotRate":"491.78"},{"currencyName":"泰国铢","bankRateBP":"19.11","spotRate":"20.2"},{"currencyName":"新加坡元","bankRateBP":"473.96","spotRate":"485.64"}]
         * rate : 6.9444
         */

        public Object bank;
        /**
         * Both tables are typed Object, so no element type is imposed; callers get whatever
         * structure the parser builds and must cast it before reading the per-currency entries
         * shown in the sample.
         */
        public Object cash;
        /**
         * Held as a float, which keeps about seven significant digits; a value like 6.9444 fits,
         * but longer decimals get rounded.
         */
        public float rate;

    }
}
