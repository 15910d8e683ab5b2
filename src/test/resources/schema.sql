CREATE SCHEMA IF NOT EXISTS h2_aise;
CREATE ALIAS IF NOT EXISTS unaccent FOR "org.apache.commons.lang3.StringUtils.stripAccents";
