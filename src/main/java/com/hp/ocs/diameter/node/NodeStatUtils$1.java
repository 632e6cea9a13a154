package com.hp.ocs.diameter.node;
