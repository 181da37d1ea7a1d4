package com.elnora.yxc.util;

public class Constant {
    /**
     * The register page, on the accounts host.
     */
    public static final String URL_REGISTER_DH2 = "/FE/pages/register/index";
}
