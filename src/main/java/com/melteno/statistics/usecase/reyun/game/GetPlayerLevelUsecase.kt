/*
 * Exposes the stored player level as a flow straight from the game repository.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.flow.Flow

class GetPlayerLevelUsecase(private val repo: GameStatisticsRepository) {
    operator fun invoke(): Flow<Int> = repo.getPlayerLevel()
}
