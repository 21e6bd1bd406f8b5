/*
 * IoC bean that turns a self-paid amount into a subsidy by summing bands at rising rates.
 */
package io.v.nutz.sickHelp.constant;

import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 分段计算补助金额
 */
@IocBean
public class SickHelpApply {

    /**
     * 自费一万元以内不补助; 一万至三万元的部分补 30%, 三万至五万元的部分补 40%, 五万元以上的部分补 50%
     */
    public double calcSubsidyMoney(double selfPayMoney) {
        // Worked: 40000 gives 0.3*20000 + 0.4*10000 + 0 = 10000; 60000 gives 6000 + 8000 + 5000 =
        // 19000.
        double money = 0.3 * segment(selfPayMoney, 10000, 30000)
                + 0.4 * segment(selfPayMoney, 30000, 50000)
                + 0.5 * segment(selfPayMoney, 50000, Double.MAX_VALUE);
        // Rounds to cents.
        return Math.round(money * 100) / 100.0;
    }

    private double segment(double money, double from, double to) {
        // Returns the part of money that lies inside [from, to]; an amount below from, including a
        // negative one, gives 0.
        return Math.max(0, Math.min(money, to) - from);
    }
}
