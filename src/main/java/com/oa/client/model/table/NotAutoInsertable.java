package com.oa.client.model.table;

/**
 * Interface for tables that are not automatically filled by insertValuesFromJson
 *
 */
public interface NotAutoInsertable {

}
