package com.hp.siu.collector.rules;

import com.hp.siu.utils.NormalizedMeteredEvent;

/**
 * Stand-in for com.hp.siu.collector.rules.Rule, the rule base class of the usage-mediation host,
 * which no package registry serves. A rule handles an event and may hand it on to the next rule
 * of its chain, next_.
 */
public abstract class Rule {

	/** The next rule of the chain, or null for the last one. */
	protected Rule next_;

	public abstract void applyRule(NormalizedMeteredEvent in, NormalizedMeteredEvent out) throws RuleException;
}
