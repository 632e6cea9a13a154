package com.hp.siu.collector.rules;

/**
 * Stand-in for com.hp.siu.collector.rules.RuleException of the usage-mediation host, which no
 * package registry serves: the failure of a rule.
 */
public class RuleException extends Exception {

	public RuleException(String message) {
		super(message);
	}
}
