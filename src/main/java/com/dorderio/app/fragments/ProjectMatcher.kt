/*
 * Returns a predicate that matches items equal to the given project.
 */
package com.dorderio.app.fragments

import app.model.FolderItem

fun ProjectMatcher(project: FolderItem) = { it: FolderItem -> it == project }
