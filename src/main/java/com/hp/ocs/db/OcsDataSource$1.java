package com.hp.ocs.db;

/**
 * Empty class with no members or behaviour.
 */
class OcsDataSource$1
{
}
