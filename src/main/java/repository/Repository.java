/*
 * The generic store contract that every repository interface here extends; findById and deleteById
 * take Object, so the key's type is not checked at compile time.
 */
package repository;

import java.util.List;

/**
 * Stored entities of one type, looked up by primary key.
 */
public interface Repository<T> {

    /**
     * Writes only the named columns of the entity's row; returns the number of rows changed.
     */
    int updateFields(T entity, String... fieldNames);

    T findById(Object id);

    void deleteById(Object id);

    List<T> findAll();

    void deleteAll();

    /**
     * Inserts or updates the entity and returns it.
     */
    T save2(T entity);
}
