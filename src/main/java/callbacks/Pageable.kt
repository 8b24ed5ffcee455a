package callbacks

/** Marks a screen that loads its items page by page. */
interface Pageable
