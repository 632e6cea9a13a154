package com.hp.siu.utils;

/**
 * Stand-in for com.hp.siu.utils.NormalizedMeteredEvent of the usage-mediation host, which no
 * package registry serves: the event that a rule chain passes on. The rules here only hand it on,
 * so it has no members.
 */
public class NormalizedMeteredEvent {
}
