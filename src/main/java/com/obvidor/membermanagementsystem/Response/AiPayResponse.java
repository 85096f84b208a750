package com.obvidor.membermanagementsystem.Response;

/**
 * Alipay recharge answer. The Alipay order string comes as the plain DataContent text, so this
 * class holds nothing.
 */
public class AiPayResponse {

}
