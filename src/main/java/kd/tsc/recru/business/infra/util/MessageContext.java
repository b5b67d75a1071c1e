/*
 * Builds one localized title, then sends it by e-mail when the parameters hold an email and by SMS
 * when they hold a cellphone. Each channel gets its own localized body. Missing values show as
 * empty strings.
 */
package kd.tsc.recru.business.infra.util;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.message.MessageChannel;

/**
 * Sends the AI interview invitation by e-mail and SMS.
 */
public class MessageContext {
    public static void sendMessage(Map<String, Object> param) {
        // Fills the company name and then the position name into the title template.
        String title = ResManager.loadKDString("【%1$s】%2$s职位AI面试邀请", "MessageContext_0", "tsc-recru-business",
                text(param, "companyname"), text(param, "positionname"));
        String email = text(param, "email");
        // The login account is the phone when it is not blank, otherwise the email. Note that
        // "phone" sets the account while "cellphone" decides whether an SMS goes out.
        String account = HRStringUtils.isBlank(text(param, "phone")) ? email : text(param, "phone");
        if (HRStringUtils.isNotBlank(email)) {
            String content = ResManager.loadKDString("%1$s，您好：\n感谢您关注%2$s的%3$s职位，诚邀您参加AI面试。\n岗位职责：\n%4$s\n岗位要求：\n%5$s\n"
                            + "面试链接：%6$s\n请于%7$s前完成面试。\n登录账号：%8$s\n初始密码：%9$s\n如有疑问，请联系%10$s：%11$s",
                    "MessageContext_1", "tsc-recru-business", text(param, "candidatename"), text(param, "companyname"),
                    text(param, "positionname"), text(param, "posrespon"), text(param, "anoposrequirement"),
                    text(param, "interviewurl"), text(param, "deadline"), account, text(param, "initpwd"),
                    text(param, "hrname"), text(param, "hrcontact"));
            MessageChannel.send("email", email, title, content);
        }
        String cellphone = text(param, "cellphone");
        // A blank cellphone skips the SMS. One call can send on both channels, on one, or on none.
        if (HRStringUtils.isNotBlank(cellphone)) {
            String content = ResManager.loadKDString("%1$s您好，%2$s邀请您参加%3$s职位的AI面试，请于%4$s前登录%5$s完成面试，账号%6$s，初始密码%7$s。",
                    "MessageContext_2", "tsc-recru-business", text(param, "candidatename"), text(param, "companyname"),
                    text(param, "positionname"), text(param, "deadline"), text(param, "interviewurl"), account,
                    text(param, "initpwd"));
            MessageChannel.send("sms", cellphone, title, content);
        }
    }

    /**
     * The value of the key as text, "" when absent, with __BR__ turned into line breaks.
     */
    private static String text(Map<String, Object> param, String key) {
        Object value = param.get(key);
        // A null value becomes "". The marker __BR__ becomes a line break, so "a__BR__b" prints as
        // two lines.
        return value == null ? "" : value.toString().replace("__BR__", "\n");
    }
}
