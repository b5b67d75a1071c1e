/*
 * Supplies localized labels for recruitment channel codes, as combo box items pairing a label with
 * its code and as plain strings, through one lazily created shared instance. The combo item values
 * "1", "2", "A", "B" and "C" are the codes getByKey turns back into labels, so both must change
 * together.
 */
package kd.tsc.recru.business.infra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;

public class ChannelConfigUtil {

    /**
     * volatile makes a thread reading this outside the lock see a fully constructed instance once
     * it is non-null.
     */
    private static volatile ChannelConfigUtil instance = null;

    private ChannelConfigUtil() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating one.
     */
    public static ChannelConfigUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelConfigUtil.class) {
                if (instance == null) {
                    instance = new ChannelConfigUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new ComboItem and loads the label at that moment, so it follows the
     * current locale.
     */
    public ComboItem innerComboItem() {
        return new ComboItem(new LocaleString(ResManager.loadKDString("内部招聘", "ChannelConfigUtil_0", "tsc-recru-business", new Object[0])), "1");
    }

    public ComboItem extComboItem() {
        return new ComboItem(new LocaleString(ResManager.loadKDString("社会招聘", "ChannelConfigUtil_1", "tsc-recru-business", new Object[0])), "2");
    }

    public ComboItem utilityComboItemA() {
        return new ComboItem(new LocaleString(ResManager.loadKDString("发布广告并收取简历", "ChannelConfigUtil_2", "tsc-recru-business", new Object[0])), "A");
    }

    public ComboItem utilityComboItemB() {
        return new ComboItem(new LocaleString(ResManager.loadKDString("搜索并下载简历", "ChannelConfigUtil_3", "tsc-recru-business", new Object[0])), "B");
    }

    public ComboItem utilityComboItemC() {
        return new ComboItem(new LocaleString(ResManager.loadKDString("匹配简历", "ChannelConfigUtil_4", "tsc-recru-business", new Object[0])), "C");
    }

    /**
     * Maps comma-separated channel codes to their display names, joined by semicolons.
     */
    public String getByKey(String inputKey) {
        // A null input throws here; an empty string yields one empty part, which the blank filter
        // drops.
        String [] parts = inputKey.split(",");
        List<String> list = new ArrayList<>();
        // Parts are not trimmed, so " 2" matches no case.
        Arrays.stream(parts).filter(HRStringUtils::isNotBlank).forEach(input->{
            switch (input){
                case "2":
                    list.add(this.getExt());
                    break;
                case "1":
                    list.add(this.getInner());
                    break;
                case "A":
                    list.add(this.getUtilityA());
                    break;
                case "B":
                    list.add(this.getUtilityB());
                    break;
                case "C":
                    list.add(this.getUtilityC());
                    break;
                // Unknown codes are skipped silently, so "1,X,A" yields two labels.
                default:
                    break;
            }
        });
        // Input order and duplicates are kept, so "2,2" returns getExt's label twice.
        return String.join(";", list);
    }
    public String getUtilityA(){
        return ResManager.loadKDString("发布广告并收取简历", "ChannelConfigUtil_2", "tsc-recru-business", new Object[0]);
    }
    public String getUtilityB(){
        return ResManager.loadKDString("搜索并下载简历", "ChannelConfigUtil_3", "tsc-recru-business", new Object[0]);
    }
    public String getUtilityC(){
        return ResManager.loadKDString("匹配简历", "ChannelConfigUtil_4", "tsc-recru-business", new Object[0]);
    }
    public String getInner(){
            return ResManager.loadKDString("内部招聘", "ChannelConfigUtil_0", "tsc-recru-business", new Object[0]);
    }
    public String getExt(){
        return ResManager.loadKDString("社会招聘", "ChannelConfigUtil_1", "tsc-recru-business", new Object[0]);
    }

    /**
     * This and getInnerKnowledge have no combo item or code in getByKey.
     */
    public String getOuterKnowledge(){
        return ResManager.loadKDString("星辰AI HR外部人才库", "ChannelConfigUtil_5", "tsc-recru-business", new Object[0]);
    }

    public String getInnerKnowledge(){
        return ResManager.loadKDString("星辰AI HR员工人才库", "ChannelConfigUtil_6", "tsc-recru-business", new Object[0]);
    }


}
