/*
 * Adapts the collector's two-argument rule chain to a one-argument rule whose result is passed on,
 * letting a subclass drop an event by returning null.
 */
package com.hp.ocs.ium;

import com.hp.siu.collector.rules.Rule;
import com.hp.siu.collector.rules.RuleException;
import com.hp.siu.logging.Logger;
import com.hp.siu.utils.NormalizedMeteredEvent;

public abstract class BizRule extends Rule {

	/**
	 * 取代原有的rule，rule可以修改事件或丢弃事件，原有的业务块无法完成丢弃事件的动作。 这里再封装一次，得到丢弃事件的能力并且做为不同module的接口。
	 * 
	 * @param in
	 * @return 返回null不再下放事件，否则下放返回的事件
	 * @throws RuleException
	 */
	public abstract NormalizedMeteredEvent applyRule(NormalizedMeteredEvent in) throws RuleException;

	@Override
	public final void applyRule(NormalizedMeteredEvent in, NormalizedMeteredEvent out) throws RuleException {
		NormalizedMeteredEvent tmpout = applyRule(in);
		// The chain stops at the last rule or on a null result; out passes through to the next
		// rule.
		if (next_ != null && tmpout != null) {
			this.next_.applyRule(tmpout, out);
		}
	}

	protected static Logger	_log	= Logger.getLogger("com.hp.gdcc.ium", "com.hp.usage.nme.rules.message_catalog");
}
