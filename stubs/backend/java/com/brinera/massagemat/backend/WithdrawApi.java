// Stand-in for the app's backend, withdrawal part (test code, not part of the app): see the class comment.
package com.brinera.massagemat.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Backend stand-in: the withdrawal endpoints, /api/withdraw/NAME (the names WithdrawHttpUtils posts
 * to). A request names the user by its login token ("token") and the client by "imei" (the device
 * id). Kept per user: bound phone verified, apply password, bank cards, withdrawn sum; per client: an
 * RSA key pair, whose public key the verify answers hand out, and whether the client is verified (by
 * verifyClient once the phone is verified, or by the phone check). Password fields ("payPsw") come
 * RSA/ECB/PKCS1Padding-encrypted and Base64-coded when encrypt=1. Answers: {"result", "msg", "data"};
 * "8200"/"8700" ok, "8300" phone to verify, "8500" apply password to set, "8600" bank data missing,
 * "9000" client not verified or a password sealed with another key, any other code an error.
 * Balance = the user's total income less what was withdrawn. Seed: 101 full (two cards), 107 phone
 * not verified, 108 no apply password, 109 no bank card.
 */
public class WithdrawApi {
    private static final String[] BANKS = {"工商银行", "ICBC", "建设银行", "CCB", "农业银行", "ABC",
            "中国银行", "BOC", "招商银行", "CMB"};
    private static final List<String> NAMES = Arrays.asList("verifyClient", "verifyNewClient", "sendPhoneCode",
            "checkPhoneCode", "setPayPsw", "validPayPsw", "getBalance", "queryBank", "addBank", "withdraw",
            "withdrawNoApprove", "sendChangeCode", "newPhoneCode", "changePhone", "changePayPsw");

    private final BackendServer server;
    private final Map<String, Account> accounts = new HashMap<>();

    private static class Client {
        KeyPair keys;
        boolean verified;
    }

    private static class Account {
        String id, phone, newPhone, payPsw, smsPurpose;
        boolean phoneVerified;
        BigDecimal withdrawn = BigDecimal.ZERO;
        final List<Map<String, String>> cards = new ArrayList<>();
        final Map<String, Client> clients = new HashMap<>();
    }

    /** The password field could not be opened with the client's private key. */
    private static class StaleKey extends Exception {
    }

    public WithdrawApi(BackendServer server) {
        this.server = server;
        reset();
    }

    public synchronized void reset() {
        accounts.clear();
        seed("101", true, "666666", "张三", "110101198001010011", "6222020200001234567", "工商银行",
                "张三", "110101198001010011", "6225880100007788", "招商银行");
        seed("107", false, "666666", "孙七", "110101198507070077", "6217000010001077", "建设银行");
        seed("108", true, null, "周八", "110101198808080088", "6228480010001088", "农业银行");
        seed("109", true, "666666");
    }

    private void seed(String id, boolean phoneVerified, String payPsw, String... cards) {
        Account a = account(id);
        a.phoneVerified = phoneVerified;
        a.payPsw = payPsw;
        for (int i = 0; i < cards.length; i += 4) {
            addCard(a, cards[i], cards[i + 1], cards[i + 2], cards[i + 3]);
        }
    }

    private Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account();
            a.id = id;
            accounts.put(id, a);
        }
        return a;
    }

    private String phone(Account a) {
        return a.phone != null ? a.phone : server.phoneOf(a.id);
    }

    public synchronized String handle(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!NAMES.contains(name)) {
            return null;
        }
        String id = server.userOfToken(p.get("token")), imei = p.get("imei");
        if (id == null) {
            return answer("8100", "登录已失效，请重新登录", null);
        }
        if (imei == null || imei.isEmpty()) {
            return answer("8101", "无法识别客户端", null);
        }
        Account a = account(id);
        if (name.equals("verifyClient") || name.equals("verifyNewClient")) {
            return verify(a, imei, name.equals("verifyNewClient"));
        }
        Client c = a.clients.get(imei);
        boolean phoneStep = name.equals("sendPhoneCode") || name.equals("checkPhoneCode");
        if (c == null || !(c.verified || phoneStep)) {
            return answer("9000", "客户端未认证，请重新进入提现", null);
        }
        try {
            return call(name, a, c, p);
        } catch (StaleKey e) {
            return answer("9000", "证书已过期，请重新进入提现", null);
        }
    }

    private String call(String name, Account a, Client c, Map<String, String> p) throws StaleKey {
        switch (name) {
            case "sendPhoneCode":
                return sendCode(a, phone(a), "verify");
            case "checkPhoneCode": {
                if (!codeOk(a, "verify", phone(a), p.get("code"))) {
                    return answer("8109", "验证码错误", null);
                }
                a.phoneVerified = true;
                c.verified = true;
                JsonObject data = keyData(c, a);
                return a.payPsw == null ? answer("8500", "请设置申请密码", data) : answer("8200", "验证成功", data);
            }
            case "setPayPsw": {
                if (a.payPsw != null) {
                    return answer("8102", "申请密码已设置", null);
                }
                String psw = password(p, c);
                if (psw.length() < 6 || psw.length() > 16) {
                    return answer("8103", "请输入6-16位申请密码", null);
                }
                a.payPsw = psw;
                return a.cards.isEmpty() ? answer("8600", "请完善银行卡信息", null) : answer("8200", "设置成功", null);
            }
            case "validPayPsw":
                return payPswOk(a, p, c) ? answer("8200", "密码正确", null) : answer("8400", "申请密码错误", null);
            case "getBalance": {
                JsonObject data = new JsonObject();
                data.addProperty("total", balance(a).toPlainString());
                return answer("8200", "查询成功", data);
            }
            case "queryBank":
                return answer("8200", "查询成功", new Gson().toJsonTree(a.cards));
            case "addBank":
                return addBank(a, p);
            case "withdraw":
            case "withdrawNoApprove":
                return withdraw(a, c, p, name.equals("withdraw"));
            case "sendChangeCode": {
                String type = p.get("type");
                if (!"mf".equals(type) && !"e3".equals(type)) {
                    return answer("8104", "未知的短信类型", null);
                }
                return sendCode(a, phone(a), type);
            }
            case "newPhoneCode": {
                String phone = p.get("phone");
                if (!codeOk(a, "mf", phone(a), p.get("code"))) {
                    return answer("8109", "绑定手机验证码错误", null);
                }
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return answer("8105", "手机号码格式错误", null);
                }
                a.newPhone = phone;
                return sendCode(a, phone, "new");
            }
            case "changePhone": {
                String phone = p.get("phone");
                if (!payPswOk(a, p, c)) {
                    return answer("8400", "申请密码错误", null);
                }
                if (phone == null || !phone.equals(a.newPhone) || !codeOk(a, "new", phone, p.get("code"))) {
                    return answer("8109", "验证码错误", null);
                }
                a.phone = phone;
                a.newPhone = null;
                return answer("8200", "绑定手机已更换", null);
            }
            case "changePayPsw": {
                String psw = password(p, c);
                if (!codeOk(a, "e3", phone(a), p.get("code"))) {
                    return answer("8109", "验证码错误", null);
                }
                if (psw.length() < 6 || psw.length() > 16) {
                    return answer("8103", "请输入6-16位申请密码", null);
                }
                a.payPsw = psw;
                return answer("8200", "申请密码已修改", null);
            }
            default:
                throw new IllegalArgumentException(name);
        }
    }

    private String verify(Account a, String imei, boolean renew) {
        Client c = a.clients.get(imei);
        boolean fresh = c == null || renew;
        if (c == null) {
            c = new Client();
            a.clients.put(imei, c);
        }
        if (fresh) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                c.keys = g.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject data = keyData(c, a);
        if (!a.phoneVerified) {
            data.addProperty("phone", phone(a));
            return answer("8300", "请先验证绑定手机", data);
        }
        c.verified = true;
        if (a.payPsw == null) {
            return answer("8500", "请设置申请密码", data);
        }
        if (a.cards.isEmpty() && !renew) {
            return answer("8600", "请完善银行卡信息", data);
        }
        return fresh && !renew ? answer("8700", "客户端认证成功", data) : answer("8200", "客户端已认证", data);
    }

    private JsonObject keyData(Client c, Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("publicKey", Base64.getEncoder().encodeToString(c.keys.getPublic().getEncoded()));
        data.addProperty("isShow", a.phoneVerified ? "1" : "0");
        return data;
    }

    private String sendCode(Account a, String phone, String purpose) {
        server.sendSms(phone);
        a.smsPurpose = purpose;
        return answer("8200", "短信验证码已发送", null);
    }

    /** A code is good for the purpose it was sent for, once. */
    private boolean codeOk(Account a, String purpose, String phone, String code) {
        if (!purpose.equals(a.smsPurpose) || code == null || !server.checkSms(phone, code)) {
            return false;
        }
        a.smsPurpose = null;
        return true;
    }

    private String password(Map<String, String> p, Client c) throws StaleKey {
        String v = p.get("payPsw");
        if (v == null || !"1".equals(p.get("encrypt"))) {
            return v == null ? "" : v;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, c.keys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(v)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new StaleKey();
        }
    }

    private boolean payPswOk(Account a, Map<String, String> p, Client c) throws StaleKey {
        return a.payPsw != null && a.payPsw.equals(password(p, c));
    }

    private BigDecimal balance(Account a) {
        return BigDecimal.valueOf(server.totalIncome(a.id)).setScale(2, RoundingMode.HALF_UP).subtract(a.withdrawn);
    }

    private String withdraw(Account a, Client c, Map<String, String> p, boolean toCard) throws StaleKey {
        if (!payPswOk(a, p, c)) {
            return answer("8400", "申请密码错误", null);
        }
        if (toCard && findCard(a, p.get("cardNo")) == null) {
            return answer("8601", "银行卡不存在", null);
        }
        BigDecimal money;
        try {
            money = new BigDecimal(p.get("money"));
        } catch (RuntimeException e) {
            return answer("8106", "申请金额格式错误", null);
        }
        if (money.scale() > 2) {
            return answer("8106", "申请金额格式错误", null);
        }
        if (money.compareTo(BigDecimal.ONE) < 0) {
            return answer("8107", "申请金额不能低于1元", null);
        }
        if (money.compareTo(balance(a)) > 0) {
            return answer("8108", "申请金额超出可申请总额", null);
        }
        a.withdrawn = a.withdrawn.add(money);
        JsonObject data = new JsonObject();
        data.addProperty("total", balance(a).toPlainString());
        return answer("8200", "申请成功", data);
    }

    private String addBank(Account a, Map<String, String> p) {
        String name = p.get("name"), idNo = p.get("cardIdNumber"), cardNo = p.get("cardNo");
        if (name == null || name.trim().isEmpty()) {
            return answer("8602", "请填写持卡人姓名", null);
        }
        if (idNo == null || !idNo.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return answer("8603", "身份证号码格式错误", null);
        }
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return answer("8604", "银行卡号格式错误", null);
        }
        if (bankCode(p.get("bankName")) == null) {
            return answer("8605", "不支持该银行", null);
        }
        if (findCard(a, cardNo) != null) {
            return answer("8606", "该银行卡已添加", null);
        }
        addCard(a, name.trim(), idNo, cardNo, p.get("bankName"));
        return answer("8200", "银行卡已添加", null);
    }

    private void addCard(Account a, String name, String idNo, String cardNo, String bankName) {
        Map<String, String> card = new HashMap<>();
        card.put("name", name);
        card.put("cardIdNumber", idNo);
        card.put("cardNo", cardNo);
        card.put("bankName", bankName);
        card.put("bankCode", bankCode(bankName));
        card.put("bankType", "借记卡");
        card.put("type", "1");
        a.cards.add(card);
    }

    private static Map<String, String> findCard(Account a, String cardNo) {
        for (Map<String, String> card : a.cards) {
            if (card.get("cardNo").equals(cardNo)) {
                return card;
            }
        }
        return null;
    }

    private static String bankCode(String bankName) {
        for (int i = 0; i < BANKS.length; i += 2) {
            if (BANKS[i].equals(bankName)) {
                return BANKS[i + 1];
            }
        }
        return null;
    }

    private static String answer(String result, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }
}
