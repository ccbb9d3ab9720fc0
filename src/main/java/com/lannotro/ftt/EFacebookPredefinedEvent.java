package com.lannotro.ftt;

/**
 * The Facebook app events the engine names by ordinal; the order matches
 * FTTFacebookManager.sFBEventNames.
 */
public enum EFacebookPredefinedEvent
{
    COMPLETE_TUTORIAL,
    LEVEL_ACHIEVED,
    SPENT_CREDITS,
    ACHIEVEMENT_UNLOCKED,
    ADD_PAYMENT_INFO,
    ADD_TO_CART,
    ADD_TO_WISHLIST,
    COMPLETE_REGISTRATION,
    INITIATED_CHECKOUT,
    RATE
}
